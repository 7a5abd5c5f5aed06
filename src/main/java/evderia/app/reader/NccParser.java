/*
 * Parses an NCC document on a worker thread and fills the reader's page and resource lists. For
 * zipped books the document is the entry at entryPath, found by exact name and then by a
 * case-insensitive scan, and basePath becomes that entry's directory. Other books are read from
 * reader.bookPath. A span whose class is page-normal marks the next link href as a page reference.
 * Every link's file part is collected once into resourceNames. On success it sets the identifier
 * and entry type, then sends message 1.
 */
package evderia.app.reader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Parse the NCC XML file */
class NccParser implements Runnable {

    /**
     * Shared with the UI thread through handler messages; this class writes bookInfo, pageRefs and
     * resourceNames.
     */
    final PageReader reader;

    NccParser(PageReader reader) {
        this.reader = reader;
    }

    /**
     * Runs off the UI thread. Completion is reported through handler message 1, and a missing zip
     * entry or a failed parse through message 10.
     */
    @Override
    public void run() {
        ZipFile zip = null;
        ZipEntry zipEntry;
        FileInputStream fileStream = null;
        InputStream stream = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            if (reader.bookInfo.getFormat() == 1) {
                zip = new ZipFile(reader.bookInfo.getFilePath());
                zipEntry = zip.getEntry(reader.bookInfo.getEntryPath());
                if (zipEntry == null) {
                    Enumeration entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        if (entry.getName().equalsIgnoreCase(
                                reader.bookInfo.getEntryPath())) {
                            zipEntry = entry;
                            break;
                        }
                    }
                }

                if (zipEntry != null) {
                    stream = zip.getInputStream(zipEntry);
                    parser.setInput(stream, null);

                    // For example, "book/ncc.html" gives basePath "book"; an entry path without
                    // "/" leaves basePath unchanged.
                    int pos = reader.bookInfo.getEntryPath().lastIndexOf("/");
                    if (pos != -1) {
                        reader.bookInfo.basePath = reader.bookInfo.getEntryPath().substring(0,
                                pos);
                    }
                } else {
                    // Returns without sending message 1 or setting the identifier and entry type.
                    reader.handler.sendEmptyMessage(10);
                    return;
                }
            } else {
                // Plain files leave basePath unchanged.
                fileStream = new FileInputStream(reader.bookPath);
                parser.setInput(fileStream, null);
            }

            int eventType;
            eventType = parser.getEventType();
            // A new list replaces the old one on each run, but only after the input has opened.
            reader.pageRefs = new ArrayList<String>();

            // The flag stays set across other tags until an a tag with an href consumes it, so
            // several page-normal spans in a row still add one reference.
            boolean pageNormal = false;
            String name;
            int numAttribs;
            String attribName;
            String attribValue;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("span")) {
                            numAttribs = parser.getAttributeCount();
                            for (int i = 0; i < numAttribs; i++) {
                                attribName = parser.getAttributeName(i);
                                attribValue = parser.getAttributeValue(i);
                                if (attribName.equalsIgnoreCase("class")) {
                                    // The whole class value must be page-normal, ignoring case;
                                    // "page-normal x" does not match.
                                    if (attribValue.equalsIgnoreCase("page-normal")) {
                                        pageNormal = true;
                                    }
                                }
                            }

                        }
                        if (name.equalsIgnoreCase("a")) {
                            numAttribs = parser.getAttributeCount();
                            for (int i = 0; i < numAttribs; i++) {
                                // Lowercasing the name lets "HREF" match.
                                attribName = parser.getAttributeName(i).toLowerCase();
                                if (attribName.equals("href")) {
                                    attribValue = parser.getAttributeValue(i);
                                    if (pageNormal) {
                                        reader.pageRefs.add(attribValue);
                                        pageNormal = false;
                                    }

                                    // Keeps the file part before '#', e.g. "ch1.smil#p3" gives
                                    // "ch1.smil"; an href without '#' is the file name itself.
                                    // Each name is stored once.
                                    if (attribValue.indexOf("#") != -1) {
                                        attribValue = attribValue.substring(0,
                                                attribValue.indexOf("#"));
                                    }
                                    // resourceNames is added to and never cleared here, so names
                                    // from earlier runs also count as present.
                                    if (!reader.resourceNames.contains(attribValue)) {
                                        reader.resourceNames.add(attribValue);
                                    }
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A failed parse ends with message 10, not with the identifier, entry type and message 1.
            e.printStackTrace();
            reader.handler.sendEmptyMessage(10);
            return;
        } finally {
            // The finally block also runs after the return in the try, so the archive opened
            // before a missing-entry return is still closed.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
                if (stream != null) {
                    stream.close();
                }
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        reader.bookInfo.setIdentifier("ncc.html");
        // Entry type 1 marks an NCC book; OpfParser sets 0, and BookImageGetter treats 2 as
        // encrypted.
        reader.bookInfo.setEntryType(1);

        reader.handler.sendEmptyMessage(1);
    }
}
