package evderia.app.reader;

import java.util.Comparator;

/** A Comparator that compares by title in descending order */
class TitleDescComparator implements Comparator {

    public int compareTitlesDesc(Book book1, Book book2) {
        // Arguments are swapped so titles sort Z to A; case is ignored.
        return book2.getId().compareToIgnoreCase(book1.getId());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareTitlesDesc((Book) obj1, (Book) obj2);
    }
}
