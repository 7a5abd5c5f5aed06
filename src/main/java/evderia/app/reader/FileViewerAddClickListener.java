package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;

class FileViewerAddClickListener
	implements View.OnClickListener
{
	final ActivityFileViewer viewer;

	FileViewerAddClickListener(ActivityFileViewer paramActivityFileViewer)
	{
		this.viewer = paramActivityFileViewer;
	}

	public void onClick(View paramView)
	{
		FileViewerViewHolder viewHolder = (FileViewerViewHolder)paramView.getTag();
		// Read at click time, so it reflects the row the recycled button is bound to now.
		int position = viewHolder.position;

		AlertDialog.Builder localBuilder =
			new AlertDialog.Builder(this.viewer).
			setTitle(Strings.activity_fileviewer_addbook_folder_dlgtitle).
			setMessage(Strings.activity_fileviewer_addbook_folder_isadd).
			setPositiveButton(Strings.common_ok, new AddFolderConfirmListener(this, position)).
			setNegativeButton(Strings.common_canceldialog, null);
		// The negative button has no listener, so cancelling only closes the dialog.
		localBuilder.show();
	}
}
