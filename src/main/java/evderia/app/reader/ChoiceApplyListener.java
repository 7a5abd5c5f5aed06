package evderia.app.reader;

import android.content.DialogInterface;

class ChoiceApplyListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ChoiceApplyListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Persists only when the choice differs from viewModeSelection.
		if(activity.viewModeSelection!=activity.savedViewMode)
		{
			activity.envSetting.setShadow(activity.savedViewMode);
        	activity.envSetting.saveSettings();
		}
	}
}
