/*
 * Resets every setting to its default and saves it. It then returns to the reader with app_state
 * 11 and the reset settings attached as the result, and closes the settings screen.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ExitToReaderListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ExitToReaderListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		activity.envSetting.resetDefaults();
		activity.envSetting.saveSettings();
        Intent retval = new Intent(activity, ActivityReader.class);
        retval.putExtra("app_state", 11);
        // EnvSetting travels as an Intent extra, so its class must be Serializable or Parcelable.
        retval.putExtra("EnvSetting", activity.envSetting);
        activity.setResult(Activity.RESULT_OK, retval);
        activity.finish();
	}
}
