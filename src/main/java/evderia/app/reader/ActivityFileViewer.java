/*
 * Lets the user browse storage for a book to add: mOnClick moves currentPath, and sometimes
 * rootPath, then calls refreshFileList, which rebuilds fileList from currentPath, sorts it and
 * updates the label. The adapter holds the same fileList object, so the list is cleared and
 * refilled in place and the adapter is told to redraw.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File viewer opened by the library's add button. A book file replies app_state 6 with its folder
 * and entry (AddBookConfirmListener), a folder's add button replies 7 (AddFolderConfirmListener).
 * Inside a zip, currentPath stays the zip path and the rows are its book entries.
 */
public class ActivityFileViewer extends Activity {
	/**
	 * Shared with the adapter; it must be changed in place, never replaced.
	 */
	ArrayList<FileItem> fileList = new ArrayList<FileItem>();
	String currentPath;
	/** Root of the storage chosen last (internal or external button); up stops there */
	String rootPath;
	FileViewerAdapter adapter;
	ListView fileListView;
	TextView currentText;

	View.OnClickListener addClickListener = new FileViewerAddClickListener(this);

	public static String getRootPath(Context context) {
		// Always the primary external storage root, which the internal button also uses.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public void refreshFileList() {
		fileList.clear();
		// A zip is listed by its entries; those paths keep their folders, and an unreadable zip
		// leaves the list empty.
		if (currentPath.endsWith(".zip")) {
			try {
				ZipFile zip = new ZipFile(currentPath);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				BookFileFilter filter = new BookFileFilter(this);
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// The filter sees only the entry's base name, so "OEBPS/book.opf" is tested as
					// "book.opf".
					if (!entry.isDirectory() && filter.accept(null, new File(entry.getName()).getName()))
						fileList.add(new FileItem(entry.getName(), 0));
				}
				zip.close();
			} catch (Exception e) {
			}
		} else {
			File dir = new File(currentPath);
			// Folders become type 2 rows and book files type 0 rows.
			File[] dirs = dir.listFiles(new DirectoryFileFilter(this));
			File[] files = dir.listFiles(new BookFileFilter(this));
			if (dirs != null)
				for (File d : dirs)
					fileList.add(new FileItem(d.getName(), 2));
			if (files != null)
				for (File f : files)
					if (!f.isDirectory())
						fileList.add(new FileItem(f.getName(), 0));
		}
		// Sorted once, after folders and files are mixed together.
		Collections.sort(fileList, new FileEntryComparator());
		adapter.notifyDataSetChanged();
		fileListView.setSelection(0);
		if (currentPath.equals(rootPath))
			currentText.setText(getString(Strings.activity_fileviewer_curfolderpath_root));
		else
			currentText.setText(getString(Strings.activity_fileviewer_curfolderpath) + " " + currentPath);
	}

	public void mOnClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btn_file_end) {
			finish();
		} else if (id == ViewIds.btn_internal) {
			rootPath = getRootPath(this);
			currentPath = rootPath;
			refreshFileList();
		} else if (id == ViewIds.btn_external) {
			// the removable card is the second storage volume; its root is above "/Android/"
			File[] dirs = getExternalFilesDirs(null);
			// Without a second volume the button does nothing;
			// "/storage/card/Android/data/app/files" gives the root "/storage/card".
			if (dirs.length > 1 && dirs[1] != null) {
				String path = dirs[1].getAbsolutePath();
				rootPath = path.substring(0, path.indexOf("/Android/"));
				currentPath = rootPath;
				refreshFileList();
			}
		} else if (id == ViewIds.btn_up) {
			// Up stops at the chosen root, so browsing never climbs above it.
			if (!currentPath.equals(rootPath)) {
				currentPath = new File(currentPath).getParent();
				refreshFileList();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityStart.orientation);
		setContentView(Layouts.activity_fileviewer);

		TextView titleText = (TextView)findViewById(ViewIds.txt_file_title);
		titleText.setText(Strings.activity_fileviewer_title);
		titleText.setContentDescription(getString(Strings.activity_fileviewer_title_desc));
		currentText = (TextView)findViewById(ViewIds.txt_file_current);

		fileListView = (ListView)findViewById(ViewIds.list_file);
		adapter = new FileViewerAdapter(this, this, Layouts.item_fileviewer, fileList);
		fileListView.setAdapter(adapter);
		fileListView.setOnItemClickListener(new FileViewerItemClickListener(this));

		// The screen always starts at the primary storage root.
		rootPath = getRootPath(this);
		currentPath = rootPath;
		refreshFileList();
	}
}
