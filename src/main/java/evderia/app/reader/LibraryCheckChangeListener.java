package evderia.app.reader;

import android.widget.CompoundButton;

class LibraryCheckChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
	final ActivityLibrary activity;
	
	LibraryCheckChangeListener(ActivityLibrary paramActivityLibrary)
	{
		this.activity = paramActivityLibrary;
	}

	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
	{
		// The position comes from the BookViewHolder in the checkbox's tag, so it must be set
		// before the box can be toggled.
		int position = ((BookViewHolder)paramCompoundButton.getTag()).position;
		// Unchecking removes the key, so selectedItems holds only positions that are checked now.
		if (paramBoolean) this.activity.selectedItems.append(position, Boolean.valueOf(paramBoolean));
		else this.activity.selectedItems.delete(position);
	}
}
