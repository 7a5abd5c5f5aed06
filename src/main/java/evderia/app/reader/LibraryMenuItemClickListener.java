package evderia.app.reader;

import android.view.MenuItem;
import android.widget.PopupMenu;

class LibraryMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
	final ActivityLibrary activity;

	LibraryMenuItemClickListener(ActivityLibrary paramActivityLibrary)
	{
		this.activity = paramActivityLibrary;
	}

	public boolean onMenuItemClick(MenuItem paramMenuItem)
	{
		this.activity.handleMenuItem(paramMenuItem.getItemId());
		// Reports the click as not consumed whatever the activity does with it.
		return false;
	}
}
