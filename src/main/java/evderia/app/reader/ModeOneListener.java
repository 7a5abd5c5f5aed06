package evderia.app.reader;

import android.content.DialogInterface;

class ModeOneListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	ModeOneListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Selects TTS engine 1 whichever button was pressed.
		activity.ttsStateHelper.requestDownload(1);
	}
}
