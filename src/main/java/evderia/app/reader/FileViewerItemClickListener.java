package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileViewerItemClickListener
	implements AdapterView.OnItemClickListener
{
	final ActivityFileViewer viewer;

	FileViewerItemClickListener(ActivityFileViewer paramActivityFileViewer)
	{
		this.viewer = paramActivityFileViewer;
	}

	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		String name = this.viewer.fileList.get(paramInt).getTitle();

		// Folders are titled in brackets, so "[novels]" becomes "novels"; other titles are used
		// unchanged.
		if(name.startsWith("[") && name.endsWith("]"))
			name = name.substring(1, name.length() - 1);
		String path = this.viewer.currentPath + "/" + name;
		
		File localFile = new File(path);
		// Checks the file system, not the title, so a path that does not exist falls through to
		// the zip and book cases.
		if(localFile.isDirectory()) {
			this.viewer.currentPath = path;
			this.viewer.refreshFileList();
		} else {
			if(name.endsWith(".zip")) {
				// A zip file is entered like a folder, and refreshFileList then lists it through
				// currentPath.
				this.viewer.currentPath = path;
				this.viewer.refreshFileList();
			} else {
				AlertDialog.Builder localBuilder =
							new AlertDialog.Builder(this.viewer).
							setTitle(Strings.activity_fileviewer_addbook_dlgtitle).
							setMessage(Strings.activity_fileviewer_addbook_isadd).
							setPositiveButton(Strings.common_ok, new AddBookConfirmListener(this, name)).setNegativeButton(Strings.common_canceldialog, null);
						localBuilder.show();
			}
		}
	}
}
