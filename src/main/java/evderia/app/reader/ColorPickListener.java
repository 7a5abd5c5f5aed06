/*
 * Stores the color picked in a dialog into the setting that matches the button that opened it,
 * then saves.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ColorPickListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;
	private final int resId;
	private final ColorPickerDialog picker;
	
	ColorPickListener(ActivitySetting activity, int btn, ColorPickerDialog p)
	{
        this.activity = activity;
		resId = btn;
		picker = p;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// resId selects which setting gets the color. Any other id changes nothing, but the
		// settings are still saved.
		if(resId==ViewIds.btn_setting_progressbar_color)
			activity.envSetting.setProgressbarColor(picker.getColor());
		else if(resId==ViewIds.btn_setting_highlight)
			activity.envSetting.setHighlightColor(picker.getColor());
		activity.envSetting.saveSettings();
	}
}
