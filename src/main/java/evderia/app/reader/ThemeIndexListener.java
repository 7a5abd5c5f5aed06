package evderia.app.reader;

import android.content.DialogInterface;

class ThemeIndexListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ThemeIndexListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. ThemeApplyListener persists it.
		activity.readModeSelection = which;
	}
}
