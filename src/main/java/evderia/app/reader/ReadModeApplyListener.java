/*
 * Applies the read mode index left in readModeSelection by ReadModeChoiceListener, passing it to
 * envSetting.setBorder and saving. The which argument of this click is ignored.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ReadModeApplyListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ReadModeApplyListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Writes and saves only when the choice differs from savedReadMode.
		if(activity.savedReadMode!=activity.readModeSelection)
		{
			activity.envSetting.setBorder(activity.readModeSelection);
        	activity.envSetting.saveSettings();
		}
	}
}
