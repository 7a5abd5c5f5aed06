package evderia.app.reader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens a book file handed over by another app ("FileIntent", the data URI as text), with the
 * library's case-sensitive suffix test (BookFileFilter). Replies to
 * ActivityStart: 14 when the file is no book, 15 when the free version's book limit is reached,
 * otherwise 1 with libInfo after adding the book (if new) and putting it in the recent list.
 */
public class ActivityFileExecute extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String path = Uri.parse(getIntent().getStringExtra("FileIntent")).getPath();
		String folderPath = null;
		String entryFile = null;
		if (path != null && path.endsWith(".zip")) {
			// the first .opf or ncc.html entry, as a folder scan takes it
			try {
				ZipFile zip = new ZipFile(path);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (name.toLowerCase().endsWith(".opf") || name.toLowerCase().endsWith("ncc.html")) {
						folderPath = path;
						entryFile = name;
						break;
					}
				}
				zip.close();
			} catch (Exception e) {
			}
		} else if (path != null && (path.endsWith(".opf") || path.endsWith("/ncc.html"))) {
			folderPath = path.substring(0, path.lastIndexOf("/"));
			entryFile = path.substring(path.lastIndexOf("/") + 1);
		}

		Intent i = new Intent(this, ActivityStart.class);
		i.putExtra("app_state", 14);
		if (entryFile != null) {
			BookLibrary bookStore = new BookLibrary(this);
			bookStore.loadBooks();
			bookStore.loadRecentBooks();
			Book book = bookStore.findBook(folderPath, entryFile);
			if (book == null) {
				if (ActivityStart.activationEnabled && ActivityStart.activationState == 0
						&& bookStore.bookCount() >= ActivityStart.appMode) {
					i.putExtra("app_state", 15);
				} else {
					bookStore.addBookFromFile(folderPath, entryFile);
					book = bookStore.findBook(folderPath, entryFile);
				}
			}
			if (book != null) {
				bookStore.addRecent(book);
				i.putExtra("app_state", 1);
				i.putExtra("libInfo", book);
			}
		}
		setResult(RESULT_OK, i);
		finish();
	}
}
