/*
 * Applies the view mode index that ViewModeChoiceListener stored in viewModeSelection, writing it
 * through envSetting.setViewMode and saving. The which argument of this click is not used.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ViewModeApplyListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ViewModeApplyListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Persists only when the choice differs from savedViewMode.
		if(activity.savedViewMode!=activity.viewModeSelection)
		{
			activity.envSetting.setViewMode(activity.viewModeSelection);
        	activity.envSetting.saveSettings();
		}
	}
}
