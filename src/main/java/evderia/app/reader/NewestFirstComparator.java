package evderia.app.reader;

import java.util.Comparator;

/** A Comparator that compares by id in descending order, so the book added last comes first */
class NewestFirstComparator implements Comparator {

    public int compareIdsDesc(Book book1, Book book2) {
        // Arguments are swapped so the higher id, the later time of adding, comes first.
        return book2.getId().compareToIgnoreCase(book1.getId());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareIdsDesc((Book) obj1, (Book) obj2);
    }
}
