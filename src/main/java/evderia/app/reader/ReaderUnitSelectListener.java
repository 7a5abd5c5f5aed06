/*
 * Stores the move unit chosen in the reading-unit spinner under the current reading unit and
 * updates the spinner's spoken description.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class ReaderUnitSelectListener implements AdapterView.OnItemSelectedListener 
{
	final ActivityReader reader;

	ReaderUnitSelectListener(ActivityReader reader)
	{
		this.reader = reader;
	}

	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
	{
		// The first selection callback only sets isUnitInitialized, so the initial position is
		// neither announced nor saved.
		if(!reader.isUnitInitialized)
		{
			reader.isUnitInitialized = true;
		}
		else
		{
			// position must be a valid index into readUnitNames.
			String value = new StringBuilder().append(reader.context.getResources().getString(Strings.common_moveunit)).append(reader.readUnitNames[position]).toString();
			reader.unitSpinner.setContentDescription(value);
			reader.envSetting.setSectionValue(reader.readingUnit, position);
			reader.envSetting.saveSettings();
		}
	}

	public void onNothingSelected(AdapterView<?> parentView) 
	{
		
	}

}
