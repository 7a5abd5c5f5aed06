/*
 * Stores the tapped view mode item's index in viewModeSelection. Each tap overwrites the previous
 * one, so only the last is applied.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ViewModeChoiceListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ViewModeChoiceListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. ViewModeApplyListener persists it.
		activity.viewModeSelection = which;
	}
}
