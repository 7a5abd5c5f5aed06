package evderia.app.reader;

import android.content.DialogInterface;

class EnglishVoiceDownloadListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	EnglishVoiceDownloadListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Downloads the English voice data (language 1) once the download is confirmed.
		activity.ttsStateHelper.requestDownload(1);
	}
}
