/*
 * Dialog button handler that turns the given switch off. It does not change any stored setting by
 * itself.
 */
package evderia.app.reader;

import android.content.DialogInterface;
import android.widget.Switch;

class DisableSwitchListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;
	private final Switch button;
	
	DisableSwitchListener(ActivitySetting activity, Switch button)
	{
        this.activity = activity;
		this.button = button;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		button.setChecked(false); 
	}
}
