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
		String str1 = ((FileItem)this.viewer.fileList.get(paramInt)).getTitle();

		// Folder titles are shown in brackets. Strip them to get the name: [Books] becomes Books.
		if(str1.startsWith("[") && str1.endsWith("]"))
			str1 = str1.substring(1, str1.length() - 1);
		String str2 = this.viewer.currentPath + "/" + str1;
		
		File localFile = new File(str2);
		if(localFile.isDirectory()) {
			this.viewer.currentPath = str2;
			this.viewer.refreshFileList();
		} else {
			// Zip files are browsed like folders by descending into them.
			if(str1.endsWith(".zip")) {
				this.viewer.currentPath = str2;
				this.viewer.refreshFileList();
			} else {
				// Other files ask before adding. Only the bare name is passed on; the folder comes
				// from currentPath.
				AlertDialog.Builder localBuilder =
							new AlertDialog.Builder(this.viewer).
							setTitle(Strings.activity_fileviewer_addbook_dlgtitle).
							setMessage(Strings.activity_fileviewer_addbook_isadd).
							setPositiveButton(Strings.common_ok, new AddBookConfirmListener(this, str1)).setNegativeButton(Strings.common_canceldialog, null);
						localBuilder.show();
			}
		}
	}
}
