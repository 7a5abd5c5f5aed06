/*
 * Extracts every entry of a zip file under a target directory, creating that directory at
 * construction. Each entry name is appended to targetDir and canonicalized by entryFile, which
 * rejects any path outside the base. Directories are created and files are copied through a 1 KB
 * buffer. targetDir is joined by plain concatenation, so it needs a trailing separator for entries
 * to land inside it.
 */
package evderia.app.reader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    private String zipPath;
    private String targetDir;

    public Unzipper(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        ensureDirectory("");
    }

    private File entryFile(String name) throws IOException {
        File base = new File(targetDir).getCanonicalFile();
        // Example: targetDir /data/x/ and name ../y resolve to /data/y, which fails the prefix
        // check. The separator in the prefix also stops /data/xy from passing as inside /data/x.
        File f = new File(targetDir + name).getCanonicalFile();
        if (!f.equals(base) && !f.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return f;
    }

    private void ensureDirectory(String path) {
        File f = new File(targetDir + path);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void extract() throws IOException {
        try (FileInputStream fis = new FileInputStream(zipPath);
             ZipInputStream zis = new ZipInputStream(fis)) {
            byte[] buffer = new byte[1024];
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());
                    File outFile = entryFile(ze.getName());
                    // Directory entries are checked by entryFile first too, so a rejected name
                    // stops before mkdirs.
                    if (ze.isDirectory()) {
                        ensureDirectory(ze.getName());
                    } else {
                        FileOutputStream fout = new FileOutputStream(outFile);
                        try {
                            // Each entry gets a fresh wrapper; zis returns -1 at the end of the
                            // current entry, so the copy stops there.
                            BufferedInputStream bufIn = new BufferedInputStream(zis);
                            BufferedOutputStream bufOut = new BufferedOutputStream(fout);
                            while (true) {
                                int len = bufIn.read(buffer, 0, 1024);
                                if (len < 0) {
                                    break;
                                }
                                bufOut.write(buffer, 0, len);
                            }
                            zis.closeEntry();
                            bufOut.flush();
                        } finally {
                            fout.close();
                        }
                    }
                } else {
                    zis.close();
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, including a rejected entry, stops extraction here and goes to the
            // caller. Entries already written are left in place.
            Log.e("Decompress", "unzip", e);
            throw e;
        }
    }
}
