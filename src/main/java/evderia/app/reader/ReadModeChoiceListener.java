/*
 * Stores the tapped read mode item's index in readModeSelection. Each tap overwrites the previous
 * one, so only the last is applied.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ReadModeChoiceListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ReadModeChoiceListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. ReadModeApplyListener persists it.
		activity.readModeSelection = which;
	}
}
