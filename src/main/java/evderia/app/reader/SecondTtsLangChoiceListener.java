/*
 * Stores the tapped language item's index in secondTtsLangSelection. Each tap overwrites the
 * previous one, so only the last choice is applied.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class SecondTtsLangChoiceListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	SecondTtsLangChoiceListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Only records the choice. SecondTtsLangApplyListener persists it.
		activity.secondTtsLangSelection = which;
	}
}
