/*
 * Turns result messages into alert dialogs on the settings screen. msg.what picks the kind of
 * request and msg.obj, which must be a boxed Integer, picks the outcome. Only outcome 1 of kind
 * 100 writes the cert files, and only outcome 1 of kind 101 rechecks the speech engines. Kinds and
 * outcomes that are not listed are ignored without any dialog.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ActivationHandler extends Handler 
{
	final ActivitySetting activity;

	ActivationHandler(ActivitySetting activity)
	{
		super();
		this.activity = activity;
	}

    public void handleMessage (Message msg) 
    {
		switch(msg.what) 
		{
			case 100 :
			{
				// The unboxing cast throws if obj is null or is not an Integer.
				int res = (Integer)msg.obj;
				switch(res)
				{
					case 1:
						new AlertDialog.Builder(activity).setTitle(Strings.common_noti).setMessage(Strings.activity_setting_activation_ok).setPositiveButton(Strings.common_ok, null).show();
						// show() does not block, so the cert files are written in the same call as
						// the success dialog.
						DeviceCertManager.writeCertFiles(activity);
						break;
					case 2:
						new AlertDialog.Builder(activity).setTitle(Strings.common_error).setMessage(Strings.activity_setting_activation_error).setPositiveButton(Strings.common_ok, null).show();
						break;
					case 3:
						new AlertDialog.Builder(activity).setTitle(Strings.common_error).setMessage(Strings.activity_setting_activation_error_expirecnt).setPositiveButton(Strings.common_ok, null).show();
						break;
					case 4:
						new AlertDialog.Builder(activity).setTitle(Strings.common_error).setMessage(Strings.activity_setting_activation_error_used).setPositiveButton(Strings.common_ok, null).show();
						break;
				}
				break;
			}
			case 101:
			{
				int res = (Integer)msg.obj;
				switch(res)
				{
					case 1:
						new AlertDialog.Builder(activity).setTitle(Strings.common_noti).setMessage(Strings.activity_setting_tts_app_download_ok).setPositiveButton(Strings.common_ok, null).show();
				    	// The two engine flags are recomputed after the download succeeds, so they
				    	// follow the current engine state.
				    	activity.koreanRadiusCheck = activity.dtbSpeech.checkEngine(2);
				    	activity.englishRadiusCheck = activity.dtbSpeech.checkEngine(3);
						break;
				}
				break;
			}
			case 200 :
				{
					// Only result 10 shows the network error. Other values do nothing.
					switch((Integer)msg.obj)
					{
						case 10:
							new AlertDialog.Builder(activity).setTitle(Strings.common_error).setMessage(Strings.activity_setting_network_error).setPositiveButton(Strings.common_ok, null).show();
							break;
					}
				}
				break;
		}
    }
}
