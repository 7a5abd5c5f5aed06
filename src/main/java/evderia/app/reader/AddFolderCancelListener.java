/*
 * Handles the Cancel button of the folder-scan progress dialog by asking whether to stop. OK leads
 * to ConfirmCancelListener, which clears the scanning flag, and the other button to
 * ResumeScanListener, which shows the progress dialog again.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;

class AddFolderCancelListener implements DialogInterface.OnClickListener {

	final BookLibrary library;

	AddFolderCancelListener(BookLibrary library) {
		this.library = library;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int whichButton)
	{
		new AlertDialog.Builder(library.context)
		.setTitle (Strings.dtblibrary_addbook_folder_cancel_title)
		.setMessage (Strings.dtblibrary_addbook_folder_cancel_iscancel)
		.setPositiveButton(Strings.common_ok, new ConfirmCancelListener(AddFolderCancelListener.this))
		.setNegativeButton(Strings.common_canceldialog, new ResumeScanListener(AddFolderCancelListener.this))
		.show();
	}
}
