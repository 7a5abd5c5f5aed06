package evderia.app.reader;

import android.content.DialogInterface;

class SettingChoiceListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	SettingChoiceListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. ChoiceApplyListener persists it.
		activity.viewModeSelection = which;
	}
}
