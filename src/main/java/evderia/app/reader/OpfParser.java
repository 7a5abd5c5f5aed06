/*
 * Parses an OPF package document on a worker thread. Its manifest items fill the reader's NCX path
 * and SMIL link targets and tell whether text and audio content exist, and its spine itemrefs fill
 * tocTitles in order. Input is found as in NccParser: a zip entry located by exact name, then by a
 * case-insensitive scan, with basePath set to its directory, or reader.bookPath for other books.
 * Afterwards it sets the identifier when an NCX path is known, sets entry type 0, and chooses the
 * book type from the two flags.
 */
package evderia.app.reader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Parse the OPF XML file */
class OpfParser implements Runnable {

    final PageReader reader;

    OpfParser(PageReader reader) {
        this.reader = reader;
    }

    /**
     * Runs off the UI thread and reports through handler messages: 10 when the entry or content is
     * missing or the file cannot be read, 1 when done.
     */
    @Override
    public void run() {
        ZipFile zip = null;
        ZipEntry zipEntry;
        FileInputStream fileStream = null;
        InputStream stream = null;
        
        // These flags are set by manifest items and together decide the book type after parsing.
        boolean hasDtBook = false;
        boolean hasAudio = false;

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
                        if (entry.getName().equalsIgnoreCase(reader.bookInfo.getEntryPath())) {
                            zipEntry = entry;
                            break;
                        }
                    }
                }

                if (zipEntry != null) {
                    stream = zip.getInputStream(zipEntry);
                    parser.setInput(stream, null);

                    // For example, "OEBPS/book.opf" gives basePath "OEBPS".
                    int pos = reader.bookInfo.getEntryPath().lastIndexOf("/");
                    if (pos != -1) {
                        reader.bookInfo.basePath =
                                reader.bookInfo.getEntryPath().substring(0, pos);
                    }
                } else {
                    // Returns before message 1 is sent and before the identifier or entry type is
                    // set.
                    reader.handler.sendEmptyMessage(10);
                    return;
                }
            } else {
                // Plain files leave basePath unchanged.
                fileStream = new FileInputStream(reader.bookPath);
                parser.setInput(fileStream, null);
            }

            int eventType = parser.getEventType();
            String name;
            int numAttribs;
            String attribName;
            String attribValue;
            String id;
            String href;
            String mediaType;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("item")) {
                            numAttribs = parser.getAttributeCount();
                            // Missing attributes default to "", so a SMIL item without an id is
                            // stored under the key "".
                            id = "";
                            href = "";
                            mediaType = "";
                            for (int i = 0; i < numAttribs; i++) {
                                attribName = parser.getAttributeName(i).toLowerCase();
                                if (attribName.equals("href")) {
                                    attribValue = parser.getAttributeValue(i);
                                    href = attribValue;
                                } else if (attribName.equals("id")) {
                                    attribValue = parser.getAttributeValue(i);
                                    id = attribValue;
                                } else if (attribName.equals("media-type")) {
                                    // The media type is lowercased, so "Application/SMIL" still
                                    // matches.
                                    attribValue = parser.getAttributeValue(i).
                                            toLowerCase();
                                    mediaType = attribValue;
                                }
                            }
                            // Each item is tested against one branch only, in this order; a later
                            // NCX item replaces reader.bookDir.
                            if (mediaType.equals("application/x-dtbncx+xml")) {
                                reader.bookDir = href;
                            } else if (mediaType.equals("application/smil")) {
                                // A repeated id overwrites the earlier href.
                                reader.linkTargets.put(id, href);
                            } else if (!hasDtBook && mediaType.equals("application/x-dtbook+xml")) {
                                hasDtBook = true;
                            } else if (!hasAudio && mediaType.contains("audio")) {
                                hasAudio = true;
                            }
                        } else if (name.equalsIgnoreCase("itemref")) {
                            numAttribs = parser.getAttributeCount();
                            for (int i = 0; i < numAttribs; i++) {
                                attribName = parser.getAttributeName(i);
                                if (attribName.equalsIgnoreCase("idref")) {
                                    attribValue = parser.getAttributeValue(i);
                                    // Spine order is kept, and each idref is appended as found.
                                    reader.tocTitles.add(attribValue);
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reader.handler.sendEmptyMessage(10);
            return;
        } finally {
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

        // If no NCX item set reader.bookDir and it is still null, the identifier is left
        // unchanged.
        if (reader.bookDir != null) {
            reader.bookInfo.setIdentifier(reader.bookDir);
        }
        // Entry type is set before the content check, so it is also 0 in the case where message 10
        // is sent below.
        reader.bookInfo.setEntryType(0);
        
        // Book type 1 means text plus audio, 0 text only, and 2 audio only, which also switches
        // the mode. With neither, message 10 is sent and loading stops.
        if (hasDtBook && hasAudio) {
            reader.bookInfo.setBookType(1);
        } else if (hasDtBook) {
            reader.bookInfo.setBookType(0);
        } else if (hasAudio) {
            reader.bookInfo.setBookType(2);
            reader.settings.setMode(2);
        } else {
            reader.handler.sendEmptyMessage(10);
            return;
        }

        reader.handler.sendEmptyMessage(1);
    }
}
