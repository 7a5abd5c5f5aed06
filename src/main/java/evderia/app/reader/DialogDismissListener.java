/*
 * Dialog button listener that sends the user back to the library through
 * ActivityDownload.returnToLibrary, for any button it is set on.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final ActivityDownload activity;

    DialogDismissListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.returnToLibrary();
    }

}
