/*
 * Returns the total bytes of a StatFs filesystem. Below API 18 the int block size is widened to
 * long before multiplying.
 */
package evderia.app.reader;

import android.os.Build;
import android.os.StatFs;

public class StorageUtil {
    public static long totalBytes(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong() * stat.getBlockCountLong();
        } else {
            return (long) stat.getBlockSize() * stat.getBlockCount();
        }
    }
}
