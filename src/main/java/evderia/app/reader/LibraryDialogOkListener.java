package evderia.app.reader;

import android.content.DialogInterface;

class LibraryDialogOkListener implements DialogInterface.OnClickListener
{
	final ActivityLibrary activity;
	
	LibraryDialogOkListener(ActivityLibrary paramActivityLibrary)
	{
		this.activity = paramActivityLibrary;
	}

	/**
	 * Confirming deletes the checked rows in the background. The dialog does no other work.
	 */
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.deleteSelectedInBackground();
	}
}
