package evderia.app.reader;

import android.content.DialogInterface;

 class LibraryDeleteConfirmListener implements DialogInterface.OnClickListener
 {
	final LibraryDeleteClickListener owner;
	private final int position;

	LibraryDeleteConfirmListener(LibraryDeleteClickListener owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Looks up the folder by the position saved when the dialog opened, and passes uiHandler to the
	 * shelf's folder delete.
	 */
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		owner.activity.bookStore.deleteFolder(owner.activity.uiHandler, owner.activity.bookStore.getFolderKey(this.position));
	}
}
