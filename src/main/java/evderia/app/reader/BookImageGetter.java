/*
 * Supplies drawables for image sources met while rendering HTML, reading each image's bytes from
 * one of three places chosen by the book's entry type and format. Bytes are decoded to a bitmap,
 * halved in each dimension when large, and scaled to fit the screen and reader.maxImageHeight.
 * Each result is stored in reader.bitmapCache under its source string. Sources that cannot be
 * found or that raise an exception give null and are not cached, so they are tried again on the
 * next request.
 */
package evderia.app.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BookImageGetter implements Html.ImageGetter {

    /**
     * Supplies bookInfo, bitmapCache, cipherText, context and maxImageHeight, all read on every
     * call.
     */
    final PageReader reader;

    public BookImageGetter(PageReader reader) {
        this.reader = reader;
    }

    @Override
    public Drawable getDrawable(String source) {
        
        // A cache hit is returned with the bounds set when it was first built.
        Drawable result = reader.bitmapCache.get(source);
        ZipFile zip = null;
        
        try {
            if (result == null) {
                // buffer stays null when nothing is found, and result then stays null.
                byte[] buffer = null;
                // Entry type 2 selects the encrypted layout, format 1 a zip entry, and anything
                // else a plain file next to filePath.
                if (reader.bookInfo.getEntryType() == 2) {
                    // Outside-base sources are skipped, so a source such as "../x.png" gives no
                    // image.
                    if (isInsideBase(reader.bookInfo.getFilePath(), source)) {
                        buffer = reader.decryptAesEcb(reader.bookInfo.getFilePath() + source,
                                reader.cipherText);
                    }
                } else if (reader.bookInfo.getFormat() == 1) {
                    // The archive is opened on each cache miss and closed in the finally block.
                    zip = new ZipFile(reader.bookInfo.getFilePath());
                    String entryName;
                    // For example, basePath "OEBPS" and source "img/a.png" give "OEBPS/img/a.png";
                    // an empty or one-character basePath leaves the source unchanged.
                    if (reader.bookInfo.basePath.length() > 1) {
                        entryName = reader.bookInfo.basePath + "/" + source;
                    } else {
                        entryName = source;
                    }
                    ZipEntry zipEntry = zip.getEntry(entryName);
                    // Falls back to a case-insensitive scan of every entry when the exact name is
                    // absent.
                    if (zipEntry == null) {
                        Enumeration entries = zip.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = (ZipEntry) entries.nextElement();
                            if (entry.getName().equalsIgnoreCase(entryName)) {
                                zipEntry = entry;
                                break;
                            }
                        }
                    }
                    if (zipEntry != null) {
                        buffer = PageReader.readStreamBytes(zip.getInputStream(zipEntry));
                    }
                } else {
                    // Plain files are looked up at filePath + source, after the same containment
                    // check.
                    if (isInsideBase(reader.bookInfo.getFilePath(), source)) {
                        File file = new File(reader.bookInfo.getFilePath() + source);
                        buffer = PageReader.readFileBytes(file);
                    }
                }

                if (buffer != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Buffers over 20000 bytes are decoded with sample size 2, which halves width
                    // and height.
                    if (buffer.length > 20000) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }
                    Bitmap image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
                            options);
                    result = new BitmapDrawable(reader.context.getResources(), image);
                }

                if (result != null) {
                    // Images are scaled by density, or kept at intrinsic size if that overflows
                    // the screen. Height is then capped at maxImageHeight, then width at screenWidth
                    // - 20, keeping the aspect ratio each time. For example, 400x300 at density 2
                    // on a 720-wide screen gives 800x600, which falls back to 400x300. A
                    // maxImageHeight of 200 then gives 266x200, since integer division truncates.
                    int scaledWidth = (int) (result.getIntrinsicWidth()
                            * ActivityReader.screenDensity);
                    int scaledHeight = (int) (result.getIntrinsicHeight()
                            * ActivityReader.screenDensity);
                    if (scaledWidth > ActivityReader.screenWidth
                            || scaledHeight > ActivityReader.screenHeight) {
                        scaledWidth = result.getIntrinsicWidth();
                        scaledHeight = result.getIntrinsicHeight();
                    }
                    if (scaledHeight > reader.maxImageHeight) {
                        scaledHeight = reader.maxImageHeight;
                        // A zero intrinsic height here, or a zero width in the next block, would
                        // throw ArithmeticException, and the catch then returns null.
                        scaledWidth = scaledHeight
                                * result.getIntrinsicWidth()
                                / result.getIntrinsicHeight();
                    }
                    // The test uses screenWidth but the cap is screenWidth - 20, so widths up to
                    // screenWidth pass unchanged.
                    if (scaledWidth > ActivityReader.screenWidth) {
                        scaledWidth = ActivityReader.screenWidth - 20;
                        scaledHeight = scaledWidth
                                * result.getIntrinsicHeight()
                                / result.getIntrinsicWidth();
                    }
                    result.setBounds(0, 0, scaledWidth, scaledHeight);
                    // Only built results are cached.
                    reader.bitmapCache.put(source, result);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Tells whether basePath + source resolves inside the directory that holds basePath. Canonical
     * paths resolve ".." segments and symbolic links.
     */
    private static boolean isInsideBase(String basePath, String source) throws IOException {
        // Adding "x" makes a path with a trailing slash count as its own directory:
        // "/sdcard/book/" gives "/sdcard/book/x", whose parent is "/sdcard/book".
        // "/sdcard/book/ncc" gives "/sdcard/book".
        File base = new File(basePath + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
        File target = new File(basePath + source).getCanonicalFile();
        String prefix = base.getPath();
        // The trailing separator stops "/sdcard/book" from also matching "/sdcard/book2/...".
        if (!prefix.endsWith(File.separator)) {
            prefix = prefix + File.separator;
        }
        return target.getPath().startsWith(prefix);
    }
}
