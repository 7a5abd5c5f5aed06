/*
 * Stores the move unit chosen in the audio-only spinner under the current reading unit and updates
 * the spinner's spoken description.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class ReaderAudioUnitSelectListener implements AdapterView.OnItemSelectedListener 
{
	final ActivityReader reader;

	ReaderAudioUnitSelectListener(ActivityReader reader)
	{
		this.reader = reader;
	}

	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	{
		// The first callback only sets isAudioUnitInitialized. Only later selections are announced and
		// saved.
		if(!reader.isAudioUnitInitialized)
		{
			reader.isAudioUnitInitialized = true;
		}
		else
		{
			// The spoken description is the move-unit label followed by the chosen name, so
			// position must be a valid index into audioOnlyUnitNames.
			String value = new StringBuilder().append(reader.getResources().getString(Strings.common_moveunit)).append(reader.audioOnlyUnitNames[position]).toString();
			reader.audioUnitSpinner.setContentDescription(value);
			reader.envSetting.setSectionValue(reader.readingUnit, position);
			reader.envSetting.saveSettings();
		}
	}

	public void onNothingSelected(AdapterView<?> parentView) 
	{
	}

}
