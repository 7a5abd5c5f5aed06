/*
 * Dialog button handler that turns the given switch on, stores the mobile-use setting as 1 and
 * saves it.
 */
package evderia.app.reader;

import android.content.DialogInterface;
import android.widget.Switch;

class EnableSwitchListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;
	private final Switch button;
	
	EnableSwitchListener(ActivitySetting activity, Switch button)
	{
        this.activity = activity;
		this.button = button;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// The switch is checked before the setting is stored, so after the click the UI and the
		// saved value agree.
		button.setChecked(true);
		activity.envSetting.setUseMobile(1);
		activity.envSetting.saveSettings();
	}
}
