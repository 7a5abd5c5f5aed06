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
 * Reads h1 to h6 headings from the TOC file and stores each one with its level and the href of a
 * link inside it. It sends 10 if the zipped TOC entry is missing, and 5 otherwise, even after an
 * error.
 */
class HeadingParser implements Runnable {

	final PageReader book;

	HeadingParser(PageReader reader) {
		book = reader;
	}

	// helper method for reading headings from the TOC file
	public void run() {
		InputStream in = null;
		ZipFile inZip = null;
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
				// read the TOC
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
			String s;
			int level = 0;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						s = xpp.getName().toLowerCase();
						// The level is the digit after h, so h3 gives 3.
						if ("h1h2h3h4h5h6".contains(s))
							level = Integer.parseInt(s.substring(1));
						// check tag
						if (level != 0 && s.equalsIgnoreCase("a")) {
							// start tag
							// capture targets
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								String name = xpp.getAttributeName(i);
								String value = xpp.getAttributeValue(i);
								// Links count only inside a heading. With several links, the last
								// href wins.
								if (name.equalsIgnoreCase("href")) {
									// set desired TOC targets
									href = value;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						s = xpp.getName().toLowerCase();
						if ("h1h2h3h4h5h6".contains(s)) {
							// store heading for target
							if (label != null && href != null)
								book.storage.addEntry(label, level, href);
							// Level 0 marks being outside a heading, so text and links after this
							// point are ignored.
							level = 0;
							// clear variables
							label = null;
							href = null;
						}
						break;
					case XmlPullParser.TEXT:
						if (level != 0) {
							// Newlines and tabs are removed and the text is trimmed. Blank text
							// leaves the label as it is, and later text in the same heading
							// replaces it.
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
			Log.d("test", "file not found exception~~!!" + e);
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
