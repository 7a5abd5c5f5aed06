/*
 * Drives the brightness seek bar on the settings screen. User drags preview the level live, and
 * releasing the bar stores and saves it. Progress changes that the user did not make are only
 * logged.
 */
package evderia.app.reader;

import android.util.Log;
import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivitySetting activity;

	BrightnessSeekListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
    {
    	Log.d("pagepage", "onProgressChanged: " + seekbar + "," + progress + "," + fromUser);
    	
    	if(fromUser)
    	{
	    	// Other seek bars that share this listener are ignored.
	    	if(seekbar.getId()==ViewIds.seekbar_setting_bright)
	    	{
				// draggedBrightness holds the live drag value. It is applied immediately but saved only on
				// release.
				activity.draggedBrightness = progress;
				activity.applyBrightness(activity.draggedBrightness);
				seekbar.setProgress(progress);
	    	}
    	}
    }

    public void onStartTrackingTouch(SeekBar seekbar) 
    {
    	Log.d("pagepage", "onStartTrackingTouch: " + seekbar);
    }

    public void onStopTrackingTouch(SeekBar seekbar) 
    {
    	Log.d("pagepage", "onStopTrackingTouch: " + seekbar);
    	if(seekbar.getId()==ViewIds.seekbar_setting_bright)
	    {
			// The saved value comes from the bar's final progress, not from draggedBrightness, so
			// a touch and release without a drag still saves the current position.
			activity.envSetting.setBrightness(seekbar.getProgress());
        	activity.envSetting.saveSettings();
	    }
    }
}
