/*
 * Runs on the thread started by BookLibrary.deleteFolder. For each book of the folder keyed by
 * folderPath, it passes the id to removeLineContaining, deletes mark files and clears the book
 * from the lists; it then drops the folder, saves, dismisses and sends message 1. Cached copies
 * are not deleted.
 */
package evderia.app.reader;

class DeleteFolderTask implements Runnable {
	final BookLibrary library;

	DeleteFolderTask(BookLibrary library) {
		this.library = library;
	}

	@Override
	public void run() {
		BookList folder = library.folders.get(library.folderPath);
		int bookCount = folder.getBookCount();
		library.libraryPrefs.load();
		for (int bookIndex = 0; bookIndex < bookCount; bookIndex++) {
			// Reads index 0 on every pass because each book is removed from the folder before the
			// next pass.
			Book book = folder.getBook(0);
			library.libraryPrefs.removeLineContaining(book.id);
			book.deleteMarkFiles(library.context);
			library.books.remove(book);
			library.filteredBooks.remove(book);
			folder.removeBook (book);
			library.removeFromRecent(book);
		}
		library.folders.remove(library.folderPath);
		library.refreshFolderKeys(); 
		library.libraryPrefs.save();

		library.progressDialog.dismiss();
		library.handler.sendEmptyMessage(1);
	}
}
