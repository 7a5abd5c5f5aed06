/*
 * On a tap in the bookmark list, returns the one-based position of the tapped row to the reader
 * and closes the bookmark screen.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener{
    final ActivityBookMark activity;
    BookmarkItemClickListener(ActivityBookMark activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        activity.intent = new Intent(activity, ActivityReader.class);
        activity.intent.putExtra("app_state", 8);
        // List positions start at 0, so the first row is sent as 1.
        activity.intent.putExtra("retval_int", position + 1);
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }
}
