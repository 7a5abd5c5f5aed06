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
		// Downloads the English voice data (language 1) once the download is confirmed.
		activity.ttsStateHelper.requestDownload(1);
	}
}
