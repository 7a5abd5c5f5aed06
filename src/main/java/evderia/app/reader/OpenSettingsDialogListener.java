/*
 * Dialog button listener that finishes ActivityDownload with RESULT_OK and an Intent for
 * ActivitySetting carrying app_state 16. It behaves the same as OpenSettingsListener.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsDialogListener implements DialogInterface.OnClickListener {

    final ActivityDownload activity;

    OpenSettingsDialogListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, ActivitySetting.class);
        i.putExtra("app_state", 16);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

}
