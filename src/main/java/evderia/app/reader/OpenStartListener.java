/*
 * Dialog button listener that finishes ActivityDownload with an OK result for ActivityStart,
 * carrying the found Book and freshly built download info.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class OpenStartListener implements DialogInterface.OnClickListener {

    final ActivityDownload activity;

    OpenStartListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The book is only looked up here; unlike DownloadOpenListener, it is not registered first
        // when findBook finds nothing.
        Book book = activity.bookFileManager.findBook(activity.bookDir, activity.bookEntryName);
        Intent i = new Intent(activity, ActivityStart.class);
        i.putExtra("app_state", 17);
        i.putExtra("libInfo", book);

        if (activity.currentState == 12)
            activity.downloadInfo = activity.buildDownloadLibInfo(2, 1);
        else
            activity.downloadInfo = activity.buildDownloadLibInfo(2, 2);
        // The same info object is kept on the activity and sent in the result.
        i.putExtra("dnlibinfo", activity.downloadInfo);

        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

}
