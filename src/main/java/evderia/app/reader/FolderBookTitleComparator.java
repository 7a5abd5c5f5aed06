/*
 * Orders a folder's books by title, ignoring case; sortFolderBooksByTitle applies it to the
 * selected folder's list.
 */
package evderia.app.reader;

import java.util.Comparator;

class FolderBookTitleComparator implements Comparator {
    public int compareByTitle(Book book1, Book book2) {
        return book1.getTitle().compareToIgnoreCase(book2.getTitle());
        }
    @Override
    public int compare(Object o1, Object o2) {
        return compareByTitle((Book) o1, (Book) o2);
        }
    }
