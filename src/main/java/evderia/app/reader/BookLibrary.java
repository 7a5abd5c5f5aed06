/*
 * Holds the book library in memory, groups books by parent directory and keeps a recent list,
 * mirroring the library and the recent list into two text files with one |>-joined line per book.
 * Books come from loadBooks at start-up or from addBookFromFile, whose parsers read title and
 * author, insert the book at the front, register its folder and prepend its line. scanFolder and
 * deleteFolder set the handler, folderPath and progressDialog fields, which FolderScanTask and
 * DeleteFolderTask then read on a daemon thread. Folder calls such as getFolderBook, deleteBook
 * and the folder sorts need selectFolder to have run first.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BookLibrary {

	/**
	 * Every loaded or added book; parsed books are inserted at index 0, so the newest come first
	 * until a sort method reorders the list.
	 */
	public ArrayList<Book> books;
	/**
	 * Set by selectFolder; while it is null, the getSelected methods return null and
	 * selectedBookCount returns 0.
	 */
	BookList currentFolder;
	int selectedFolderIndex;
	ArrayList<Book> recentBooks;
	/**
	 * Books grouped under the parent directory of their path, as computed in registerBook; a
	 * folder's entry is removed once its last book goes.
	 */
	HashMap<String,BookList> folders;
	/**
	 * Keys of folders in display order, rebuilt by refreshFolderKeys; index-based calls such as
	 * selectFolder and getFolderName read through this list, so an index holds only until the next
	 * rebuild.
	 */
	ArrayList<String> folderKeys;
	ArrayList<Book> filteredBooks;
	ArrayList<String> bookPaths;
	Context context;

	/**
	 * Stores for the whole library and for the recent list; each line holds id, title, author,
	 * file path and entry path joined by |>.
	 */
	TextFile libraryPrefs;
	TextFile recentPrefs;

	/**
	 * True while a folder scan should go on; FolderScanTask checks it after each file, and
	 * ConfirmCancelListener clears it.
	 */
	AtomicBoolean scanning;
	String filesDirPath;

	/**
	 * Set by scanFolder or deleteFolder and read back by the worker task and the dialog listeners;
	 * starting a second operation replaces them.
	 */
	ProgressDialog progressDialog;
	Handler handler;
	String folderPath;
	
	public BookLibrary (Context context) {

		currentFolder = null;
		selectedFolderIndex = -1;
		books = new ArrayList<Book>();
		recentBooks = new ArrayList<Book>();
		folders = new HashMap<String,BookList>();
		folderKeys = new ArrayList<String>();
		filteredBooks = new ArrayList<Book>();
		bookPaths = new ArrayList<String>();
		this.context = context;
		try {
			libraryPrefs = new TextFile(context, "DTBBookLib.pref");
			recentPrefs = new TextFile(context, "DTBBookLibRecent.pref");
		} catch (Exception e) {
		}
		scanning = new AtomicBoolean();

		filesDirPath = context.getFilesDir().getAbsolutePath();
	}

    /**
     * Deletes children before the directory itself, recursing into subdirectories, because
     * File.delete does not remove a non-empty directory; a missing path does nothing.
     */
    public static void deleteRecursive (String path) {
        File dir = new File(path);
		if (dir.exists()) {
	        for (File child : dir.listFiles()) {
	            if (child.isDirectory())
	                deleteRecursive (child.getAbsolutePath());
	            else
	            	child.delete();
	        }
	        dir.delete();
		}
    }

	/**
	 * Rebuilds books and folders in file order, which is newest first because saveBook prepends;
	 * if load returns false, the current lists stay as they are.
	 */
	public void loadBooks() {
		if (libraryPrefs.load()) {
			libraryPrefs.rewind();
			books.clear();
			folders.clear();
			String[] fields = new String[5];
			String line = null;
			while ((line = libraryPrefs.readLine()) != null) {
				int start = 0;
				// Splits the line into five fields on |>. Example:
				// 7|>Moby|>Melville|>/s/Moby/|>ncc.html gives id 7, title Moby, author Melville,
				// path /s/Moby/ and entry ncc.html; the last field has no separator after it, so
				// end is -1 and the rest of the line is taken.
				for (int index = 0; index < 5; index++) {
					int end = line.indexOf("|>", start);
					if (end == -1)
						fields[index] = line.substring(start);
					else
						fields[index] = line.substring(start, end);
					start = end + 2;
				}
				Book book = new Book(fields[0], fields[1], fields[2], fields[3], fields[4]);
				this.books.add(book);
				registerBook(book);
			}
		}
	}

	/**
	 * Same five-field parse as loadBooks, but the recent list is added to without being cleared
	 * first, and no folders are registered.
	 */
	public void loadRecentBooks() {
		if (recentPrefs.load()) {
			recentPrefs.rewind();
			String[] fields = new String[5];
			String line = null;
			while ((line = recentPrefs.readLine()) != null) {
				int start = 0;
				for (int index = 0; index < 5; index++) {
					int end = line.indexOf("|>", start);
					if (end == -1)
						fields[index] = line.substring(start);
					else
						fields[index] = line.substring(start, end);
					start = end + 2;
				}
				Book book = new Book(fields[0], fields[1], fields[2], fields[3], fields[4]);
				recentBooks.add(book);
			}
		}
	}

	public int bookCount() {
		return books.size();
	}

	public Book getBook(int index) {
		return books.get(index);
	}

	public int filteredCount() {
		return filteredBooks.size();
	}

	public String getTitle (int index) {
		return books.get(index).getTitle();
	}
	
	public String getAuthor (int index) {
		return books.get(index).getAuthor();
	}

	public String getFilteredTitle (int index) {
		return filteredBooks.get(index).getTitle();
	}
	
	public String getFilteredAuthor (int index) {
		return filteredBooks.get(index).getAuthor();
	}

	public String getRecentTitle (int index) {
		return recentBooks.get(index).getTitle();
	}
	
	public String getRecentAuthor (int index) {
		return recentBooks.get(index).getAuthor();
	}

	public String getSelectedTitle (int index) {
		if (currentFolder != null)
			return currentFolder.getBook(index).getTitle();
		return null;
	}

	public String getSelectedAuthor (int index) {
		if (currentFolder != null)
			return currentFolder.getBook(index).getAuthor();
		return null;
	}

	public Book getFilteredBook (int index) {
		return filteredBooks.get(index);
	}

	public Book getRecentBook (int index) {
		return recentBooks.get(index);
	}

	public int selectedBookCount() {
		if (currentFolder != null)
			return currentFolder.getBookCount();
		return 0;
	}

	/**
	 * The index counts in folderKeys order, which each refreshFolderKeys call re-sorts.
	 */
	public void selectFolder (int index) {
		selectedFolderIndex = index;
		currentFolder = folders.get(folderKeys.get(index));
	}
	
	public int recentCount() {
		return recentBooks.size();
	}

	
	public void sortBooksNewestFirst() {
		Collections.sort(books, new NewestFirstComparator());
	}

	public void sortBooksByTitle() {
		Collections.sort(books, new BookTitleComparator());
	}
	
	public void sortBooksByAuthor() {
		Collections.sort(books, new AuthorComparator());
	}
	
	/**
	 * Sorts keys by their last path segment, case-insensitive, so folders are listed by directory
	 * name rather than by full path.
	 */
	public void sortFolderKeys() {
		Collections.sort(folderKeys, new FolderKeyComparator());
	}
	
	public void sortFolderKeysByPath() {
		Collections.sort(folderKeys, new CaseInsensitiveComparator());
	}
	
	/**
	 * Sorts the selected folder's list in place, so getFolderBook indices follow the new order;
	 * currentFolder must be set.
	 */
	public void sortFolderBooksByAuthor() {
		Collections.sort(currentFolder.books, new FolderBookAuthorComparator());
	}
	
	public void sortFolderBooksByTitle() {
		Collections.sort(currentFolder.books, new FolderBookTitleComparator());
	}
	
	/**
	 * Keeps the books whose title contains the text, both sides lowercased; an empty string keeps
	 * every book, in the order of books.
	 */
	public void filterBooks (String string) {
		int count = books.size();
		filteredBooks.clear();
		for (int n = 0; n < count; n++) {
			if (books.get(n).getTitle().toLowerCase().contains(string.toLowerCase()))
			filteredBooks.add(books.get(n));
		}
	}
	
	public void filterFolderBooks (String string) {
		int count = currentFolder.getBookCount();
		filteredBooks.clear();
		for (int n = 0; n < count; n++) {
			if (currentFolder.getBook(n).getTitle().toLowerCase().contains(string.toLowerCase()))
			filteredBooks.add(currentFolder.getBook(n));
		}
	}

	public void clearFiltered() {
		filteredBooks.clear();
	}
	
	/**
	 * Reloads the file before prepending, so the new line lands on top of what is stored and the
	 * file stays newest first like books.
	 */
	public void saveBook (Book book) {
		String prefName = book.id + "|>" + book.title + "|>" + book.author + "|>" + book.filePath + "|>" + book.entryPath;
		libraryPrefs.load();
		libraryPrefs.rewind();
		libraryPrefs.prependLine(prefName);
		libraryPrefs.save();
	}
	
	/**
	 * Moves a book already listed (matched by id) to the front; otherwise it inserts the book at
	 * the front, first dropping the last entry when more than 10 are held. Trace: with 11 entries
	 * the last is removed and the new one added, leaving 11, so the list stops growing at 11.
	 */
	public void addRecent(Book book) {
		int count = recentBooks.size();
		int foundIndex = -1;
		for (int index = 0; index < count; index++) {
			if (recentBooks.get(index).getId().equals(book.getId()))
				foundIndex = index;
		}
		if (foundIndex != -1) {
			// move the book to the front, as the saved list does
			recentBooks.remove(foundIndex);
			recentBooks.add(0, book);
			// Passing the book's own id as removeId takes its old line out before the new one is
			// prepended, so the file lists it once, at the top.
			saveRecent(book, book.getId());
		} else {
			String removeId = null;
			if (recentBooks.size() >10) {
				removeId = recentBooks.get(recentBooks.size()-1).getId();
				recentBooks.remove(recentBooks.size()-1);
			}
			recentBooks.add(0, book);
			saveRecent(book, removeId);
		}
	}
	
	/**
	 * Removes only the first entry with a matching id; a book that is not in the list changes
	 * nothing.
	 */
	public void removeFromRecent(Book book) {
		int count = recentBooks.size();
		for (int index = 0; index < count; index++) {
			if (recentBooks.get(index).getId().equals(book.getId())) {
				removeRecentAt(index);
				break;
			}
		}
	}
	
	public void removeRecentAt(int index) {
		String removeId = recentBooks.get(index).getId();
		recentBooks.remove(index);
		saveRecent(null, removeId);
	}

	/**
	 * Reloads the file, passes removeId to removeLineContaining if it is given, prepends the
	 * book's line if a book is given, then saves; either argument may be null.
	 */
	public void saveRecent (Book book, String removeId) {
		recentPrefs.load();
		recentPrefs.rewind();
		if (removeId != null) {
			recentPrefs.removeLineContaining(removeId);
		}
		if (book != null) {
			String prefName = book.id + "|>" + book.title + "|>" + book.author + "|>" + book.filePath + "|>" + book.entryPath;
			recentPrefs.prependLine(prefName);
		}
		recentPrefs.save();
	}
	
	public int folderCount() {
		return folderKeys.size();
	}
	
	public BookList getFolder (String key) {
		if (!folders.containsKey(key)) {
			return null;
		} else {
			return folders.get(key);
		}
	}
	
	public String getFolderKey (int index) {
		return folderKeys.get(index);
	}
		
	public String getFolderName (int index) {
		BookList folder = folders.get(folderKeys.get(index));
		return folder.getName();
	}

	/**
	 * Looks in the folder keyed by the path's parent directory. Example: /s/books/Moby gives key
	 * /s/books and search path /s/books/Moby/, while /s/books/a.zip is searched unchanged.
	 */
	public Book findBook (String filePath, String entryPath) {
		String folderPath = filePath.substring(0,filePath.lastIndexOf("/"));
		BookList folder = getFolder(folderPath);
		if (folder != null) {
			// folder books are stored with a trailing slash, zip books without
			String eod = "/";
			if (filePath.endsWith(".zip"))
				eod = "";
			return folder.findBook(filePath + eod, entryPath);
		} else {
			return null;
		}
	}
	
	public Book getFolderBook(int index) {
		return currentFolder.getBook(index);
	}
	
	
	//
	// add/delete books
	//
	
	public void scanFolder(Handler handler, String folderPath) {

		// The task reads these fields from the library, so they are set before the thread starts.
		this.handler = handler;
		this.folderPath = folderPath;

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(Strings.dtblibrary_addbook_folder));
		// Back and outside taps cannot dismiss the dialog; the negative button opens
		// AddFolderCancelListener's confirmation instead.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(Strings.common_canceldialog), new AddFolderCancelListener (this));
		progressDialog.show();
		// Set before the thread starts, so the task's check after its first file does not see a
		// false left over from an earlier scan.
		scanning.set(true);
		
		Thread t = new Thread (new FolderScanTask(this));
		// Daemon, so the thread does not keep the process alive; the result comes back through
		// handler as message 0 or 2.
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Picks the parser from the ending of the entry name, ignoring case; any other entry adds
	 * nothing.
	 */
	public void addBookFromFile(String filePath, String entryPath) {
		if (entryPath.toLowerCase().endsWith("ncc.html"))
			parseNccMetadata (filePath, entryPath);
		else if (entryPath.toLowerCase().endsWith(".opf"))
			parseOpfMetadata(filePath, entryPath);
		else if (entryPath.toLowerCase().endsWith(".ppf"))
			parsePpfMetadata(filePath, entryPath);
	}
	
	/**
	 * Same setup as scanFolder but with no cancel button; DeleteFolderTask removes the folder's
	 * books and sends message 1.
	 */
	public void deleteFolder (Handler handler, String folderPath) {
		this.handler = handler;
		this.folderPath = folderPath;

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(Strings.dtblibrary_delbook_folder));
		progressDialog.setCancelable(false);
		progressDialog.show();
		Thread t = new Thread (new DeleteFolderTask(this));
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Takes index 0 each time because removeBook drops the book from this folder, which shifts the
	 * rest down; count is read once, up front.
	 */
	public void removeFolderBooks (String folderKey) {
		BookList folder =  folders.get(folderKey);
		int count = folder.getBookCount();
		for (int index = 0; index < count; index++) {
			removeBook(folder.getBook(0));
		}
	}
	
	/**
	 * Finds the folder the way registerBook does, then removes the book from the library file, its
	 * mark files, each in-memory list and the recent list, drops the folder when it empties, and
	 * deletes any copy under the files directory.
	 */
	public void removeBook (Book book) {
		String filePath = book.filePath.substring(0,book.filePath.length()-1);
		int index = filePath.lastIndexOf('/');
		String bookFolder = null;
		if (index != -1)
			bookFolder = filePath.substring(0, index);
		BookList folder = folders.get(bookFolder);

		libraryPrefs.load();
		libraryPrefs.removeLineContaining(book.id);
		libraryPrefs.save();
		book.deleteMarkFiles(context);
		books.remove(book);
		filteredBooks.remove(book);
		folder.removeBook (book);
		removeFromRecent(book);
		if (folder.getBookCount() == 0) {
			folders.remove(bookFolder);
			refreshFolderKeys();
		}
		// delete cached book if any
		deleteCachedBook(book);
	}

	/** Deletes the book's copy under the files dir (downloaded or unpacked), folder or file. */
	void deleteCachedBook (Book book) {
		if (book.filePath.contains(filesDirPath)) {
			File file = new File(book.filePath);
			if (file.exists()) {
				if (file.isDirectory())
					deleteRecursive(book.filePath);
				else
					file.delete();
			}
		}
	}
	
	/**
	 * Like removeBook, but it removes the book from currentFolder, so the book must belong to the
	 * selected folder; the folder key is computed only when that folder empties.
	 */
	public void deleteBook (Book book) {
		libraryPrefs.load();
		libraryPrefs.removeLineContaining(book.id);
		libraryPrefs.save();
		book.deleteMarkFiles(context);
		books.remove(book);
		filteredBooks.remove(book);
		removeFromRecent(book);
		currentFolder.removeBook (book);
		if (currentFolder.getBookCount() == 0) {
			String filePath = book.filePath.substring(0,book.filePath.length()-1);
			int index = filePath.lastIndexOf('/');
			String bookFolder = null;
			if (index != -1)
				bookFolder = filePath.substring(0, index);
			folders.remove(bookFolder);
			refreshFolderKeys();
		}
		// delete extracted file(s), if any
		deleteCachedBook(book);
	}
	
	/**
	 * Groups a book under the directory that holds it. Example: /s/books/Moby/ loses its last
	 * character, giving key /s/books and name books; /s/books/a.zip becomes /s/books/a.zi with the
	 * same key, so dropping one character works for both kinds of path.
	 */
	public void registerBook (Book book) {
		String folderName = null;
		// ignore the trailing slash of folder books
		String filePath = book.filePath.substring(0,book.filePath.length()-1);
		int index = filePath.lastIndexOf('/');
		String bookFolder = null;
		// With no slash, key and name stay null and the book goes into a folder under the null
		// key, which HashMap allows.
		if (index != -1) {
			bookFolder = filePath.substring(0,index);
			// folder name
			int s = bookFolder.lastIndexOf('/');
			if (s != -1)
				folderName = bookFolder.substring(s+1, bookFolder.length());
		}
		BookList folder = null;
		if (!folders.containsKey(bookFolder)) {
			folder = new BookList(folderName);
			folders.put(bookFolder, folder);
		} else {
			folder = folders.get(bookFolder);
		}
		if (folder != null)
			folder.addBook(book);

		refreshFolderKeys();
	}
	
	/**
	 * Rebuilds folderKeys from the map, whose key order is unspecified, then sorts them by last
	 * segment.
	 */
	public void refreshFolderKeys() {
		Iterator<String> keys = folders.keySet().iterator();
		folderKeys.clear();
		while (keys.hasNext()) {
			folderKeys.add(keys.next());
		}
		sortFolderKeys();
	}
	
	/**
	 * Takes the content attribute of meta elements whose lowercased name attribute is dc:title or
	 * dc:creator; a later match overrides an earlier one, and if none match the values stay
	 * notitle and noname.
	 */
	public void parseNccMetadata(String filePath, String entryPath) {
		String title = "notitle";
		String author = "noname";
		try {
			// parse xml
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			FileInputStream iStream1 = null;
			ZipFile zip = null;
			ZipEntry entry = null;
			InputStream iStream2 = null;
			try {
				// zip
				if (filePath.toLowerCase().endsWith(".zip")) {
					zip = new ZipFile(filePath);
					entry = zip.getEntry(entryPath);
					iStream2 = zip.getInputStream(entry);
					xmlPullParser.setInput(iStream2, null);
				} else {
					// folder
					filePath += "/";
					iStream1 = new FileInputStream(filePath+entryPath);
					xmlPullParser.setInput(iStream1, null);
				}
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
					    if (xmlPullParser.getName().equalsIgnoreCase("meta")) {
					    	// attr loop
					    	String conName = "";
					    	String conValue = "";
					    	int attrCount = xmlPullParser.getAttributeCount();
					    	for (int index = 0; index < attrCount; index++) {
					    		String attrName = xmlPullParser.getAttributeName(index).toLowerCase();
					    		if (attrName.equals("name"))
					    			conName = xmlPullParser.getAttributeValue(index).toLowerCase();
					    		else if (attrName.equals("content"))
					    				conValue = xmlPullParser.getAttributeValue(index);
					    	}
					    	if (conName.equals("dc:title")) {
					    		title = conValue;
					    	} else if (conName.equals("dc:creator")) {
					    		author = conValue;
					    	}
					    }
					    break;
					}
					eventType = xmlPullParser.next();
				}
			} finally {
				if (iStream1 != null)
					iStream1.close();
				if (iStream2 != null)
					iStream2.close();
				if (zip != null)
					zip.close();
			}
		} catch (Exception e) {
			// Any failure while opening or parsing the entry shows an alert and adds no book.
			new AlertDialog.Builder(context)
			.setTitle (Strings.common_alert)
			.setMessage (Strings.dtblibrary_addbook_parsingerror)
			.setPositiveButton (Strings.common_ok, null)
			.show();
			return;
		}
		
		// The id is the current time in milliseconds as a decimal string; removing the book later
		// passes this id to removeLineContaining.
		long tstamp = System.currentTimeMillis();
		String id = String.valueOf(tstamp);
		Book book = new Book (id, title, author, filePath, entryPath);

		books.add(0, book);
		registerBook(book);
		saveBook(book);
	}
	

	// dtb
	public void parseOpfMetadata(String filePath, String entryPath) {
		// Reads the text of the first child of the first element named exactly dc:Title and
		// dc:Creator, case included; a zip is read through its entry, and a folder through the
		// entry file inside it.
		String title = "notitle";
		String author = "noname";
		try {
			if (filePath.toLowerCase().endsWith(".zip")) {
				ZipFile zip = new ZipFile(filePath);
				try {
				ZipEntry entry = zip.getEntry(entryPath);
				InputStream  iStream = zip.getInputStream(entry);
	
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(iStream);

		        NodeList nodes = doc.getDocumentElement().getElementsByTagName("dc:Title");
		        if (nodes.getLength() != 0)
		        	title = nodes.item(0).getFirstChild().getNodeValue();
		        nodes = doc.getDocumentElement().getElementsByTagName("dc:Creator");
		        if (nodes.getLength() != 0)
		        	author = nodes.item(0).getFirstChild().getNodeValue();
		        
				} finally {
		        zip.close();
				}
				
			} else {
				// folder
				filePath += "/";
	            // As in parseNccMetadata, the slash added above is kept in the stored path.
	            FileInputStream iStream = new FileInputStream(filePath+entryPath);

	            try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			        DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(iStream);

					NodeList nodes = doc.getDocumentElement().getElementsByTagName("dc:Title");
			        if (nodes.getLength() != 0)
			        	title = nodes.item(0).getFirstChild().getNodeValue();
			        nodes = doc.getDocumentElement().getElementsByTagName("dc:Creator");
			        if (nodes.getLength() != 0)
			        	author = nodes.item(0).getFirstChild().getNodeValue();
	            } finally {
	            	iStream.close();
	            }
		    }
			
		} catch (Exception e) {
			new AlertDialog.Builder(context)
			.setTitle (Strings.common_alert)
			.setMessage (Strings.dtblibrary_addbook_parsingerror)
			.setPositiveButton (Strings.common_ok, null)
			.show();
			return;	
		}

		long tstamp = System.currentTimeMillis();
		String id = String.valueOf(tstamp);
		Book book = new Book (id, title, author, filePath, entryPath);
		
		books.add(0, book);
		registerBook(book);
		saveBook(book);
	}
	

	/**
	 * Same extraction as parseOpfMetadata, but the path is always treated as a folder; there is no
	 * zip branch.
	 */
	public void parsePpfMetadata(String filePath, String entryPath) {
		String title = "notitle";
		String author = "noname";

		try {
			filePath += "/";
            FileInputStream iStream = new FileInputStream(filePath+entryPath);

            try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(iStream);

				NodeList nodes = doc.getDocumentElement().getElementsByTagName("dc:Title");
		        if (nodes.getLength() != 0)
		        	title = nodes.item(0).getFirstChild().getNodeValue();
		        nodes = doc.getDocumentElement().getElementsByTagName("dc:Creator");
		        if (nodes.getLength() != 0)
		        	author = nodes.item(0).getFirstChild().getNodeValue();
            } finally {
            	iStream.close();
            }
	    
		} catch (Exception e) {
			new AlertDialog.Builder(context)
			.setTitle (Strings.common_alert)
			.setMessage (Strings.dtblibrary_addbook_parsingerror)
			.setPositiveButton (Strings.common_ok, null)
			.show();
			return;
		}

		long tstamp = System.currentTimeMillis();
		String id = String.valueOf(tstamp);
		Book book = new Book (id, title, author, filePath, entryPath);
	
		books.add(0, book);
		registerBook(book);
		saveBook(book);
	}

}
