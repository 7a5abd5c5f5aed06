/*
 * Filename filter that accepts names ending in .ppf, matched case-sensitively. Neither dir nor the
 * stored activity is consulted.
 */
package evderia.app.reader;

import java.io.File;
import java.io.FilenameFilter;

class PpfFileFilter implements FilenameFilter {

    final ActivityDownload activity;

    PpfFileFilter(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".ppf");
    }

}
