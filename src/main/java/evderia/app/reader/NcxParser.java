package evderia.app.reader;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the navMap of an NCX file and stores one heading per navPoint, using its nesting depth as
 * the level. It sends 10 if the zipped entry is missing, and 5 otherwise, even after an error.
 */
class NcxParser implements Runnable {

	final PageReader book;

	NcxParser(PageReader reader) {
		book = reader;
	}

	// helper method for reading NCX file
	public void run() {
		ZipFile inZip = null;
		InputStream in = null;
		FileInputStream fin = null;
		try {
			ZipEntry ze;
			XmlPullParser xpp;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();

			int eventType;
			int myBookType = book.bookInfo.getFormat();
			inZip = null;
			in = null;
			if (myBookType == 1) {
				// zipped book
				// check for TOC name
				inZip = new ZipFile(book.bookInfo.filePath);
				// read the TOC, which might be NCX
				String tocName;
				// see if we have a specified TOC folder
				if (book.bookInfo.basePath.length() > 1)
					tocName = book.bookInfo.basePath + "/" + book.bookInfo.identifier;
				else
					tocName = book.bookInfo.identifier;
				// If the exact name is absent, the first entry matching ignoring case is used.
				ze = inZip.getEntry(tocName);
				if (ze == null) {
					// try a case-insensitive search
					Enumeration<? extends ZipEntry> entries = inZip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						String zename = entry.getName();
						if (zename.equalsIgnoreCase(tocName)) {
							ze = entry;
							break;
						}
					}
				}
				if (ze == null) {
					// error
					book.handler.sendEmptyMessage(10);
					return;
				}
				// input stream to file in zip
				in = inZip.getInputStream(ze);
				// set input for parser
				xpp.setInput(in, null);
			} else {
				// unzipped book
				// set filename for TOC file
				String tocName = book.bookInfo.filePath + book.bookInfo.identifier;
				// open file as input stream
				fin = new FileInputStream(tocName);
				// set input for parser
				xpp.setInput(fin, null);
			}

			// init variables
			String label = null;
			String href = null;
			String s, name, value;
			int nxLevel = 0;
			boolean inNavMap = false;
			boolean inNavText = false;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						s = xpp.getName();
						// check tag
						if (s.equalsIgnoreCase("navMap"))
							inNavMap = true;
						// Only tags inside navMap count, so text outside it, such as a docTitle,
						// is never taken as a label.
						if (inNavMap) {
							if (s.equalsIgnoreCase("navPoint")) {
								// at a new navpoint
								// if we have a prior label and href, save the info
								if (label != null && href != null)
									book.storage.addEntry(label, nxLevel, href);
								// clear variables
								label = null;
								href = null;
								// nxLevel counts open navPoints, giving 1 for a top-level entry.
								nxLevel += 1;
							} else if (s.equalsIgnoreCase("text")) {
								inNavText = true;
							} else if (s.equalsIgnoreCase("content")) {
								// capture targets
								for (int i = 0; i < xpp.getAttributeCount(); i++) {
									name = xpp.getAttributeName(i);
									value = xpp.getAttributeValue(i);
									if (name.equalsIgnoreCase("src")) {
										// set desired TOC targets
										href = value;
									}
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						s = xpp.getName();
						if (s.equalsIgnoreCase("navMap"))
							inNavMap = false;
						if (inNavMap) {
							if (s.equalsIgnoreCase("navPoint")) {
								// end of ncx entry
								// store heading for target
								if (label != null && href != null)
									book.storage.addEntry(label, nxLevel, href);
								// clear variables
								label = null;
								href = null;
								nxLevel -= 1;
							} else if (s.equalsIgnoreCase("text")) {
								inNavText = false;
							}
						}
						break;
					case XmlPullParser.TEXT:
						// Only text inside a text element is kept, and the last non-blank piece
						// becomes the label.
						if (inNavText) {
							s = xpp.getText().replace("\n", "").replace("\t", "").trim();
							if (s.length() > 0)
								label = s;
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// The error is logged, and message 5 is still sent below with the headings stored so
			// far.
			Log.d("test", "ncx file not found exception~~!!");
			e.printStackTrace();
		} finally {
			try {
				if (fin != null)
					fin.close();
				if (in != null)
					in.close();
				if (inZip != null)
					inZip.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		book.handler.sendEmptyMessage(5);
	}
}
