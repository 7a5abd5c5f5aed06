/*
 * Orders books by author, ignoring case, for BookLibrary.sortBooksByAuthor.
 */
package evderia.app.reader;

import java.util.Comparator;

class AuthorComparator implements Comparator {

	public int compareByAuthor(Book book1, Book book2) {
		return book1.getAuthor().compareToIgnoreCase(book2.getAuthor());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByAuthor((Book) o1, (Book) o2);
	}

}
