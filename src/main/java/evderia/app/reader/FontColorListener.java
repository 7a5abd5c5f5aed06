/*
 * Writes a picked color into user color slot 0, either as the text color or as the alternate
 * background color. It then selects slot 0, shows it in the preview and in the spinner, and saves.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class FontColorListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;
	private final int resId;
	private final ColorPickerDialog picker;
	
	FontColorListener(ActivitySetting activity, int btn, ColorPickerDialog p)
	{
        this.activity = activity;
		resId = btn;
		picker = p;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Any button other than the font one writes the alternate color.
		if(resId==ViewIds.btn_setting_usercolor_font)
			activity.envSetting.setColor(0, picker.getColor());
		else
			activity.envSetting.setAltColor(0, picker.getColor());
		activity.envSetting.setSelectedIndex(0);
		activity.fontSizeText.setTextColor(activity.envSetting.getColor(0));
		activity.fontSizeText.setBackgroundColor(activity.envSetting.getAltColor(0));
		// Moving the spinner to 0 keeps it in step with the stored index.
		activity.colorSpinner.setSelection(0);
		activity.envSetting.saveSettings();
	}
}
