package evderia.app.reader;

import android.content.DialogInterface;

class SizeChoiceListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	SizeChoiceListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. SizeApplyListener persists it.
		activity.progressbarHeightSelection = which;
	}
}
