/*
 * Applies the height index that ProgressbarHeightChoiceListener left in
 * progressbarHeightSelection, setting it on envSetting and calling saveSettings. The which
 * argument of this click is not used.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ProgressbarHeightApplyListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ProgressbarHeightApplyListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Writes and saves only when the choice differs from savedProgressbarHeight.
		if(activity.savedProgressbarHeight!=activity.progressbarHeightSelection)
		{
			activity.envSetting.setProgressbarHeight(activity.progressbarHeightSelection);
        	activity.envSetting.saveSettings();
		}
	}
}
