/*
 * Returns the book the user picked in the file browser to the activity that opened it, then closes
 * the browser. It runs only when the user confirms the add-book dialog that
 * FileViewerItemClickListener builds.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Positive-button handler for the add-book dialog; it holds the click listener to reach the shared
 * viewer and its currentPath.
 */
class AddBookConfirmListener
	implements DialogInterface.OnClickListener
{
	final FileViewerItemClickListener owner;
	/**
	 * File name only, without a folder; the folder travels separately as the current path.
	 */
	private final String bookFilePath;

	AddBookConfirmListener(FileViewerItemClickListener paramOwner, String bookFilePath)
	{
		this.owner = paramOwner;
		this.bookFilePath = bookFilePath;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
  	Intent intent = new Intent(this.owner.viewer, ActivityLibrary.class);
  	// State code 6 tags this result as a single added book, with folder and entry file sent as two
  	// extras.
  	intent.putExtra("app_state", 6);
    intent.putExtra("bookForderPath", this.owner.viewer.currentPath);
    intent.putExtra("bookEntryFile", this.bookFilePath);
    this.owner.viewer.setResult(Activity.RESULT_OK, intent);
    this.owner.viewer.finish();
	}
}
