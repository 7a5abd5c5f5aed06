/*
 * Dialog button listener that resets library state: both library info stores are cleared and then
 * reopened, after which the session fields and the library session are cleared.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {

    final ActivityDownload activity;

    ResetDialogListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.libInfoStore.clear();
        activity.dreamLibInfoStore.clear();
        activity.openLibInfoStore(activity);
        activity.openDreamLibInfoStore(activity);
        activity.clearSessionFields();
        activity.clearLibSession();
    }
}
