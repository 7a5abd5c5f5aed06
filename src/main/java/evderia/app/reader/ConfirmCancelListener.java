/*
 * Confirms a scan cancel by clearing the library's scanning flag; FolderScanTask sees it after the
 * current file and ends with message 0.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {

	final AddFolderCancelListener cancelListener;

	ConfirmCancelListener(AddFolderCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int whichButton)
	{
		cancelListener.library.scanning.set(false);
	}
}
