/*
 * Applies the speech engine picked in a radio dialog. It reinitializes the engine only when the
 * choice differs from the one shown when the dialog opened, then reapplies the stored speed and
 * pitch and saves.
 */
package evderia.app.reader;

import android.content.DialogInterface;
import android.widget.RadioGroup;

class TtsEngineListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;
	private final RadioGroup group;
	private final int checkedIndex;
	
	TtsEngineListener(ActivitySetting activity, RadioGroup group, int checkedIndex)
	{
        this.activity = activity;
		this.group = group;
		this.checkedIndex = checkedIndex;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
    	int id = group.getCheckedRadioButtonId();
    	// The checked button maps to mode 0, 2 or 3. If no button matches, mode stays 0, the
    	// device engine's value.
    	int mode = 0;
    	if(id==ViewIds.btn_tts_device)
    		mode = 0;
    	else if(id==ViewIds.btn_tts_app_kr)
    		mode = 2;
    	else if(id==ViewIds.btn_tts_app_en)
    		mode = 3;
    		
    	// Nothing changes if the chosen mode equals checkedIndex; for example, 2 then 2 keeps the
    	// running engine.
    	if(checkedIndex!=mode)
    	{
    		// Speech is stopped before the engine is replaced. The value returned by initEngine is
    		// stored through setRadius.
    		activity.dtbSpeech.stop();
    		activity.envSetting.setRadius(activity.dtbSpeech.initEngine(mode, 0));
        	// Speed and pitch are read back after setRadius, so that call must come first.
        	activity.dtbSpeech.setSpeechRate(activity.envSetting.getPaddingLeft());
        	activity.dtbSpeech.setPitch(activity.envSetting.getPaddingTop());
        	activity.envSetting.saveSettings();
    	}
	}
}
