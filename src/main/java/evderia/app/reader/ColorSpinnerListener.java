/*
 * Applies a color chosen from the spinner to the font size preview and saves the choice.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class ColorSpinnerListener implements AdapterView.OnItemSelectedListener 
{
	final ActivitySetting activity;

	ColorSpinnerListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	{
		// The first selection callback only arms the flag, so the initial position is not stored.
		// Later selections are applied.
		if(!activity.colorSpinnerReady)
		{
			activity.colorSpinnerReady = true;
		}
		else
		{
			// If there is no preview text, the index is not stored, yet the settings are still
			// saved.
			if(activity.fontSizeText!=null)
			{
				activity.fontSizeText.setTextColor(activity.envSetting.getColor(position));
				activity.fontSizeText.setBackgroundColor(activity.envSetting.getAltColor(position));
				activity.envSetting.setSelectedIndex(position);
			}
			activity.envSetting.saveSettings();
		}
	}

	public void onNothingSelected(AdapterView<?> parentView) 
	{
		
	}

}
