package evderia.app.reader;

import android.content.DialogInterface;

class KoreanVoiceDownloadListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	KoreanVoiceDownloadListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Downloads the Korean voice data (language 0) once the download is confirmed.
		activity.ttsStateHelper.requestDownload(0);
	}
}
