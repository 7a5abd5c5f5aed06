/*
 * Positive-button action of DownloadHandler's read prompt. It finishes the activity with an OK
 * result for ActivityStart, carrying the Book found under bookDir and bookEntryName plus new
 * download info.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ReadConfirmListener implements DialogInterface.OnClickListener {

    final DownloadHandler handler;

    ReadConfirmListener(DownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Book book = handler.activity.bookFileManager.findBook(handler.activity.bookDir, handler.activity.bookEntryName);
        Intent i = new Intent(handler.activity, ActivityStart.class);
        i.putExtra("app_state", 17);
        i.putExtra("libInfo", book);

        // The first argument is 1 here, against 2 in the open listeners; the second argument is 1
        // only when currentState is 3.
        if (handler.activity.currentState == 3)
            handler.activity.downloadInfo = handler.activity.buildDownloadLibInfo(1, 1);
        else
            handler.activity.downloadInfo = handler.activity.buildDownloadLibInfo(1, 2);
        i.putExtra("dnlibinfo", handler.activity.downloadInfo);

        handler.activity.setResult(Activity.RESULT_OK, i);
        handler.activity.finish();
    }

}
