/*
 * Declines the scan cancel by showing the progress dialog again; the scanning flag stays set, so
 * the scan carries on.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ResumeScanListener implements DialogInterface.OnClickListener {

	final AddFolderCancelListener cancelListener;

	ResumeScanListener(AddFolderCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int whichButton)
	{
		cancelListener.library.progressDialog.show();
	}
}
