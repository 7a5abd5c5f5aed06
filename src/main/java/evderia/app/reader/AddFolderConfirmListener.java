package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class AddFolderConfirmListener
	implements DialogInterface.OnClickListener
{
	final FileViewerAddClickListener owner;
	/**
	 * Row index saved when the dialog opened; it is read against fileList when the user confirms.
	 */
	private final int position;

	AddFolderConfirmListener(FileViewerAddClickListener paramOwner, int position)
	{
		this.owner = paramOwner;
		this.position = position;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
  	Intent localIntent = new Intent(this.owner.viewer, ActivityLibrary.class);
  	localIntent.putExtra("app_state", 7);
  	// Folder rows are titled with one wrapping character on each side.
  	String folderName = this.owner.viewer.fileList.get(this.position).getTitle();
  	// Always drops the first and last characters, so "[novels]" under "/sdcard" gives
  	// "/sdcard/novels"; a title shorter than two characters makes substring throw.
  	localIntent.putExtra("bookForderPath", this.owner.viewer.currentPath + "/" + folderName.substring(1, -1 + folderName.length()));
    this.owner.viewer.setResult(Activity.RESULT_OK, localIntent);
    this.owner.viewer.finish();
	}
}
