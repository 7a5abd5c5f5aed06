package evderia.app.reader;


import android.content.Intent;
import android.os.Parcel;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small test books of notes/parsing.md §9, written into a given folder.
 * DAISY 2.02: daisy202(dir, false); audio-only DAISY 2.02: daisy202(dir, true);
 * DAISY 3: daisy3(dir, true, true) (text+audio), (dir, true, false) text only, (dir, false, true) audio only;
 * zip(dir, zipFile, "book/") zips a written folder; book(...) builds the Book the library would;
 * registerAudio(dir) lets ShadowMediaPlayer "play" a1.mp3 (3500 ms) and a2.mp3 (2000 ms).
 */
public class TestBooks {

    static final String NCC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<html><head><title>Sample 202</title><meta name=\"dc:title\" content=\"Sample 202\"/>"
            + "<meta name=\"dc:creator\" content=\"Tester\"/></head><body>\n"
            + "<h1 id=\"n1\"><a href=\"s1.smil#t1\">Chapter One</a></h1>\n"
            + "<span class=\"page-normal\" id=\"n2\"><a href=\"s1.smil#t3\">1</a></span>\n"
            + "<h2 id=\"n3\"><a href=\"s2.smil#t4\">Section Two</a></h2>\n</body></html>\n";

    static final String SMIL202_1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<smil><head><meta name=\"ncc:totalElapsedTime\" content=\"0:00:00\"/></head><body><seq>\n"
            + "<par id=\"p1\"><text id=\"t1\" src=\"content.html#c1\"/>"
            + "<audio src=\"a1.mp3\" clip-begin=\"npt=0.000s\" clip-end=\"npt=1.500s\"/></par>\n"
            + "<par id=\"p2\"><text id=\"t2\" src=\"content.html#c2\"/><seq>"
            + "<audio src=\"a1.mp3\" clip-begin=\"npt=1.500s\" clip-end=\"npt=2.000s\"/>"
            + "<audio src=\"a1.mp3\" clip-begin=\"npt=2.000s\" clip-end=\"npt=3.000s\"/></seq></par>\n"
            + "<par id=\"p3\"><text id=\"t3\" src=\"content.html#c3\"/>"
            + "<audio src=\"a1.mp3\" clip-begin=\"npt=3.000s\" clip-end=\"npt=3.500s\"/></par>\n"
            + "</seq></body></smil>\n";

    static final String SMIL202_2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<smil><head><meta name=\"ncc:totalElapsedTime\" content=\"0:00:03.500\"/></head><body><seq>\n"
            + "<par id=\"p4\"><text id=\"t4\" src=\"content.html#c4\"/>"
            + "<audio src=\"a2.mp3\" clip-begin=\"npt=0.000s\" clip-end=\"npt=2.000s\"/></par>\n"
            + "</seq></body></smil>\n";

    static final String CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<html><head><title>x</title></head><body>\n"
            + "<h1 id=\"c1\">Chapter One</h1>\n"
            + "<p id=\"c2\">First sentence with <em>emphasis</em> here.</p>\n"
            + "<p><span class=\"page-normal\" id=\"c3\">1</span></p>\n"
            + "<h2 id=\"c4\">Section Two</h2>\n</body></html>\n";

    static final String OPF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<package><metadata><dc-metadata><dc:Title>Sample Three</dc:Title><dc:Creator>Tester</dc:Creator>"
            + "</dc-metadata></metadata><manifest>\n"
            + "<item id=\"ncx\" href=\"book.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
            + "<item id=\"smil1\" href=\"s1.smil\" media-type=\"application/smil\"/>\n"
            + "<item id=\"smil2\" href=\"s2.smil\" media-type=\"application/smil\"/>\n"
            + "TEXT_ITEM"
            + "AUDIO_ITEM"
            + "</manifest><spine><itemref idref=\"smil1\"/><itemref idref=\"smil2\"/></spine></package>\n";

    static final String NCX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ncx><docTitle><text>Sample Three</text></docTitle><navMap>\n"
            + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel>"
            + "<content src=\"s1.smil#p3\"/>\n"
            + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>List</text></navLabel>"
            + "<content src=\"s2.smil#p5\"/></navPoint>\n"
            + "</navPoint></navMap></ncx>\n";

    static final String DTBOOK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<dtbook version=\"2005-3\"><head><meta name=\"dtb:uid\" content=\"s3\"/></head><book>\n"
            + "<frontmatter><doctitle id=\"dt\" smilref=\"s1.smil#p1\">Sample Three</doctitle></frontmatter>\n"
            + "<bodymatter><level1 id=\"l1\">\n"
            + "<pagenum id=\"pg1\" page=\"normal\" smilref=\"s1.smil#p2\">1</pagenum>\n"
            + "<h1 id=\"h1a\" smilref=\"s1.smil#p3\">Chapter One</h1>\n"
            + "<p id=\"x1\" smilref=\"s1.smil#p4\">First <em>emphasised</em> sentence.</p>\n"
            + "<list type=\"ol\" enum=\"a\"><li id=\"li1\" smilref=\"s2.smil#p5\">Alpha</li>"
            + "<li id=\"li2\" smilref=\"s2.smil#p6\">Beta</li></list>\n"
            + "<pagenum id=\"pg2\" page=\"normal\" smilref=\"s2.smil#p7\">2</pagenum>\n"
            + "<p id=\"x2\" smilref=\"s2.smil#p8\">Last sentence.</p>\n"
            + "</level1></bodymatter></book></dtbook>\n";

    /** SMIL 2 file for DAISY 3: pars pN (first..) with text ids, contiguous 1 s clips from 0 in a1.mp3. */
    static String smil3(String elapsed, int first, String... ids) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<smil><head>"
                + "<meta name=\"dtb:totalElapsedTime\" content=\"" + elapsed + "\"/></head><body><seq>\n");
        for (int i = 0; i < ids.length; i++) {
            int n = first + i;
            sb.append("<par id=\"p" + n + "\"><text id=\"t" + n + "\" src=\"book.xml#" + ids[i] + "\"/>"
                    + "<audio src=\"a1.mp3\" clipBegin=\"0:00:0" + (n - 1) + ".000\" clipEnd=\"0:00:0" + n
                    + ".000\"/></par>\n");
        }
        return sb.append("</seq></body></smil>\n").toString();
    }

    public static void write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** DAISY 2.02 folder book (§9.1); audioOnly points every text src at ncc.html (§9.4). */
    public static File daisy202(File dir, boolean audioOnly) throws Exception {
        String from = "content.html#", to = audioOnly ? "ncc.html#" : from;
        write(dir, "ncc.html", NCC);
        write(dir, "s1.smil", SMIL202_1.replace(from, to));
        write(dir, "s2.smil", SMIL202_2.replace(from, to));
        write(dir, "content.html", CONTENT);
        write(dir, "a1.mp3", "ID3");
        write(dir, "a2.mp3", "ID3");
        return dir;
    }

    /** DAISY 3 folder book (§9.2); without text it is audio-only (§9.4), without audio text-only. */
    public static File daisy3(File dir, boolean text, boolean audio) throws Exception {
        write(dir, "book.opf", OPF
                .replace("TEXT_ITEM", text ? "<item id=\"xml\" href=\"book.xml\" media-type=\"application/x-dtbook+xml\"/>\n" : "")
                .replace("AUDIO_ITEM", audio ? "<item id=\"aud\" href=\"a1.mp3\" media-type=\"audio/mpeg\"/>\n" : ""));
        write(dir, "book.ncx", NCX);
        write(dir, "s1.smil", smil3("0:00:00", 1, "dt", "pg1", "h1a", "x1"));
        write(dir, "s2.smil", smil3("0:00:04", 5, "li1", "li2", "pg2", "x2"));
        write(dir, "book.xml", DTBOOK);
        write(dir, "a1.mp3", "ID3");
        return dir;
    }

    /** Zips every file of dir into zipFile, entry names prefix + name (prefix "" or e.g. "book/"). */
    public static File zip(File dir, File zipFile, String prefix) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        if (prefix.length() > 0) {
            out.putNextEntry(new ZipEntry(prefix));
            out.closeEntry();
        }
        for (File f : dir.listFiles()) {
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            out.write(java.nio.file.Files.readAllBytes(f.toPath()));
            out.closeEntry();
        }
        out.close();
        return zipFile;
    }

    /**
     * The Book the library builds (field order of library.md §1: id, title, author, filePath, entryPath).
     * Folder: book(dir, "ncc.html"); zip: book(zipFile, "book/ncc.html").
     */
    public static Book book(File dirOrZip, String entry) {
        String path = dirOrZip.getAbsolutePath() + (dirOrZip.isDirectory() ? "/" : "");
        Book book = new Book(String.valueOf(System.nanoTime()), "Sample", "Tester", path, entry);
        book.detectFormat();
        return book;
    }

    /** Registers a1.mp3 / a2.mp3 of a folder book with ShadowMediaPlayer so DtbSpeech can play them. */
    public static void registerAudio(File dir) {
        String path = dir.getAbsolutePath() + "/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path + "a1.mp3"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path + "a2.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The Book as another screen gets it: through a Parcel. */
    public static Book parcelled(Book book) {
        Parcel p = Parcel.obtain();
        book.writeToParcel(p, 0);
        p.setDataPosition(0);
        Book copy = new Book(p);
        p.recycle();
        return copy;
    }

    /** The intent as the receiving screen gets it from Android: through a Parcel, so its extras are copies. */
    public static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(Book.class.getClassLoader());
        return copy;
    }
}
