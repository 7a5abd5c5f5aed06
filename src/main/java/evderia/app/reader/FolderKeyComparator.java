/*
 * Orders folder keys by their part from the final slash on, ignoring case, so /a/Zed sorts after
 * /b/alpha; each key must contain a slash.
 */
package evderia.app.reader;

import java.util.Comparator;

class FolderKeyComparator implements Comparator {
    public int compareByFolderKey(String folderKey1, String folderKey2) {
        return folderKey1.substring(folderKey1.lastIndexOf("/"), folderKey1.length())
        .compareToIgnoreCase(folderKey2.substring(folderKey2.lastIndexOf("/"), folderKey2.length()));
        }
    @Override
    public int compare(Object o1, Object o2) {
        return compareByFolderKey((String) o1, (String) o2);
        }
    }
