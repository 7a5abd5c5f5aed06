/*
 * compare casts both arguments to String, so other types throw ClassCastException.
 */
package evderia.app.reader;

import java.util.Comparator;

/** A Comparator that compares strings ignoring case */
class CaseInsensitiveComparator implements Comparator {

    public int compareNames(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareNames((String) obj1, (String) obj2);
    }
}
