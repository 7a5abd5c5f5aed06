/*
 * Switches the settings screen between the system brightness and the manual brightness when the
 * system-bright checkbox changes, and saves the chosen style.
 */
package evderia.app.reader;

import android.widget.CompoundButton;

class SystemBrightnessListener implements CompoundButton.OnCheckedChangeListener 
{
	final ActivitySetting activity;

	SystemBrightnessListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(buttonView.getId() == ViewIds.chk_setting_systembright)
		{
			// Checked follows the system brightness (style 1) and locks the manual bar. Unchecked
			// restores the stored brightness.
			if(isChecked)
			{
				activity.envSetting.setStyle(1);
				activity.applyBrightness(activity.readBrightness());
				// The manual bar is disabled while the system brightness is followed, so it cannot
				// override the system level.
				activity.seekBar.setEnabled(false);
			}
			else
			{
				activity.envSetting.setStyle(0);
				activity.applyBrightness(activity.envSetting.getBrightness());
				activity.seekBar.setEnabled(true);
			}
			// Saved on both branches, and only for the system-bright checkbox.
			activity.envSetting.saveSettings();
		}
	}
}
