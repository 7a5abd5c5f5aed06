/*
 * Applies the language index left in secondTtsLangSelection by SecondTtsLangChoiceListener,
 * passing it to envSetting.setLocaleIndex and saving. The which argument of this click is not
 * used.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class SecondTtsLangApplyListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	SecondTtsLangApplyListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Writes and saves only when the choice differs from savedSecondTtsLang.
		if(activity.savedSecondTtsLang!=activity.secondTtsLangSelection)
		{
			activity.envSetting.setLocaleIndex(activity.secondTtsLangSelection);
        	activity.envSetting.saveSettings();
		}
	}
}
