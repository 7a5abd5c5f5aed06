/*
 * Stores the tapped item's index in progressbarHeightSelection. Each tap overwrites the previous
 * one, so only the last choice reaches the apply step.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ProgressbarHeightChoiceListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ProgressbarHeightChoiceListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. ProgressbarHeightApplyListener persists it.
		activity.progressbarHeightSelection = which;
	}
}
