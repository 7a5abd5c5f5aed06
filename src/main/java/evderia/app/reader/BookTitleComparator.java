package evderia.app.reader;

import java.util.Comparator;

/** A Comparator that compares books by title, ignoring case */
class BookTitleComparator implements Comparator {

    public int compareKeys(Book book1, Book book2) {
        // Only titles are compared, so two books of one title compare equal.
        return book1.getTitle().compareToIgnoreCase(book2.getTitle());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareKeys((Book) obj1, (Book) obj2);
    }
}
