/*
 * Returns the clicked table-of-contents row to the reader as an OK result with app_state 10, then
 * closes the list.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class TocItemClickListener implements AdapterView.OnItemClickListener
{
	final ActivityTOC toc;

	TocItemClickListener(ActivityTOC toc)
	{
		this.toc = toc;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
       	toc.intent = new Intent(toc, ActivityReader.class);
       	toc.intent.putExtra("app_state", 10);
       	// position is the 0-based row index in the list.
       	toc.intent.putExtra("retval_int", position);
        toc.setResult(Activity.RESULT_OK, toc.intent);
        toc.finish();
	}

}
