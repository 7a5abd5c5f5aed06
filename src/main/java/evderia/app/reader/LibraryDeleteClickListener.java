package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;

class LibraryDeleteClickListener implements View.OnClickListener
{
	final ActivityLibrary activity;
	
	LibraryDeleteClickListener(ActivityLibrary paramActivityLibrary)
	{
		this.activity = paramActivityLibrary;
	}

	public void onClick(View paramView)
	{
		// Ignores taps while the activity's pending flag is set.
		if(this.activity.pending) return;
		
		// Read now from the row's BookViewHolder tag, then kept by the confirm listener for when
		// the user confirms.
		int position = ((BookViewHolder)paramView.getTag()).position;
        
		if(this.activity.viewMode == 2) {
			AlertDialog.Builder localBuilder = 
				new AlertDialog.Builder(this.activity).
				setTitle(Strings.activity_library_delbook_title).
				setMessage(Strings.activity_library_delbook_folder).
				setPositiveButton(Strings.common_ok, new LibraryDeleteConfirmListener(this, position)).
				setNegativeButton(Strings.common_canceldialog, null);
			localBuilder.show();
        } else if(this.activity.viewMode == 0) {
        	AlertDialog.Builder localBuilder = 
				new AlertDialog.Builder(this.activity).
				setTitle(Strings.activity_library_delbook_title).
				setMessage(Strings.activity_library_delbook_recent).
				setPositiveButton(Strings.common_ok, new BookActionClickListener(this, position)).
				setNegativeButton(Strings.common_canceldialog, null);
        	localBuilder.show();
        } else {
            AlertDialog.Builder localBuilder = 
				new AlertDialog.Builder(this.activity).
				setTitle(Strings.activity_library_delbook_title).
				setMessage(Strings.activity_library_delbook_all).
				setPositiveButton(Strings.common_ok, new ModeDialogClickListener(this, position)).
				setNegativeButton(Strings.common_canceldialog, null);
        	localBuilder.show();
        }
	}
}
