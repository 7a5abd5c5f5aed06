package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class ReaderSpeedSelectListener implements AdapterView.OnItemSelectedListener 
{
	final ActivityReader reader;

	ReaderSpeedSelectListener(ActivityReader reader)
	{
		this.reader = reader;
	}

	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	{
		// The first callback only sets isTimerRunning. Only later selections are announced and
		// saved.
		if(!reader.isTimerRunning)
		{
			reader.isTimerRunning = true;
		}
		else
		{
			String value = new StringBuilder().append(reader.getResources().getString(Strings.common_moveunit)).append(reader.audioOnlyUnitNames[position]).toString();
			reader.audioUnitSpinner.setContentDescription(value);
			// Writes the position under the same readingUnit key as the unit spinner.
			reader.envSetting.setSectionValue(reader.readingUnit, position);
			reader.envSetting.saveSettings();
		}
	}

	public void onNothingSelected(AdapterView<?> parentView) 
	{
	}

}
