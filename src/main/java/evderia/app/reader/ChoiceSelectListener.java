package evderia.app.reader;

import android.content.DialogInterface;

class ChoiceSelectListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ChoiceSelectListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. OptionApplyListener persists it.
		activity.secondTtsLangSelection = which;
	}
}
