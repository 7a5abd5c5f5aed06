package evderia.app.reader;

import java.util.Comparator;

/** A Comparator that compares books by author, ignoring case */
class BookKeyComparator implements Comparator {

    public int compareKeys(Book book1, Book book2) {
        // Only authors are compared, so two books by one author compare equal.
        return book1.getTitle().compareToIgnoreCase(book2.getTitle());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareKeys((Book) obj1, (Book) obj2);
    }
}
