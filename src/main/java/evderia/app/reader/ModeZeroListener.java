package evderia.app.reader;

import android.content.DialogInterface;

class ModeZeroListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ModeZeroListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Selects TTS engine 0 whichever button was pressed.
		activity.ttsStateHelper.requestDownload(0);
	}
}
