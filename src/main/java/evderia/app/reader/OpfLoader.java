/*
 * Reads the package document at book.bookPath with a pull parser, collecting NCX item hrefs into
 * itemPaths, SMIL item ids and hrefs into linkTargets and spine idrefs into tocTitles, and noting
 * whether text-book and audio media types occur. If an item points at another .opf document, that
 * document is parsed with DOM and the NCX hrefs it lists are removed from itemPaths. The flags
 * then set the book type. A book id taken from the folder name finds the library key data, the
 * book key is decrypted, and the document named by lastText yields the decrypted per-media content
 * keys. Every outcome is reported through book.handler: 1 on completion and other codes on each
 * early return.
 */
package evderia.app.reader;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class OpfLoader extends Activity implements Runnable {
	/**
	 * Shared PageReader whose fields this loader fills and whose handler receives the result
	 * codes.
	 */
	final PageReader book;

	OpfLoader(PageReader reader) {
		book = reader;
	}

	@Override
	public void run() {
		//
		// Load list of chapter entries.
		//
		XmlPullParserFactory factory;
		String type = "", id = "", href = "", tag;
		boolean is_pdt = false, is_audio = false;
		int i, n;
		// Only itemPaths is replaced on each run; linkTargets and tocTitles are only added to.
		book.itemPaths = new ArrayList<String>();
		FileInputStream ntoc_is = null;

		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xml_parser = factory.newPullParser();
			ntoc_is = new FileInputStream(
					book.bookPath);

			// A null encoding lets the pull parser find the encoding from the XML declaration or
			// the stream itself.
			xml_parser.setInput(ntoc_is, null);

			int eventType = xml_parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = xml_parser.getName();
					// Check for a chapter entry.
					if (tag.equalsIgnoreCase("item")) {
						// Reset per item so that an attribute missing here cannot keep its value
						// from the previous item.
						type = "";
						id = "";
						href = "";
						// List the attributes of this tag.
						n = xml_parser.getAttributeCount();

						// Look for pertinent attributes.
						for (i = 0; i < n; ++i) {
							// Attribute names are lowercased so that, for example, "HREF" and
							// "Media-Type" still match.
							String attr = xml_parser.getAttributeName(i)
									.toLowerCase();
							if (attr.equals("href")) {
								href = xml_parser.getAttributeValue(i);
							} else if (attr.equals("id")) {
								id = xml_parser.getAttributeValue(i);
							} else if (attr.equals("media-type")) {
								type = xml_parser.getAttributeValue(i)
										.toLowerCase();
							}
						}
						// Each item takes at most one branch, in this order, so an NCX item whose
						// href ends in ".opf" is listed as a chapter and never becomes baseUrl.
						if (type.equals("application/x-dtbncx+xml")) {
							book.itemPaths.add(href);
						} else if (type.equals("application/smil")) {
							book.linkTargets.put(id, href);

						} else if (!is_pdt
								&& type.equals("application/x-pdtbook+xml")) {
							// Guarded by !is_pdt, so this only ever turns the flag on; any media
							// type containing "audio", such as "audio/mpeg", does the same for
							// is_audio.
							is_pdt = !is_pdt;
						} else if (!is_audio && type.contains("audio")) {
							is_audio = !is_audio;
						} else if (type.equals("application/x-pdtbauth+xml")) {
							// Remembered href of the document that is parsed later for the content
							// keys.
							book.lastText = href;
						} else if (href.endsWith(".opf")) {
							// If several items qualify, the last one in the document wins.
							book.baseUrl = href;
						}
					} else if (tag.equalsIgnoreCase("itemref")) {
						n = xml_parser.getAttributeCount();
						for (i = 0; i < n; ++i) {
							String attr = xml_parser.getAttributeName(i);
							// Idrefs are added in spine order and matched case-insensitively.
							if (attr.equalsIgnoreCase("idref"))
								book.tocTitles.add(xml_parser
										.getAttributeValue(i));
						}
					}
					break;
				}
				eventType = xml_parser.next();
			}
		} catch (Exception e) {
			// A parse or open failure does not stop the method; the steps below run on whatever
			// was collected before the error.
			Log.d("test", "file not found exception~~!!" + e);
			e.printStackTrace();
		} finally {
			try {
				if (ntoc_is != null)
					ntoc_is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Check if there is a referenced OPF document.
		if (book.baseUrl != null) {
			// No separator is added, so filePath must end with '/': "/lib/B12_x/" plus "nav.opf"
			// gives "/lib/B12_x/nav.opf".
			try {
				// Get the path of the document and then load it.
				String path = new StringBuilder()
						.append(book.bookInfo.filePath).append(book.baseUrl)
						.toString();
				FileInputStream nav_fis = new FileInputStream(path);
				DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
				Document doc;
				// The stream is closed even when parsing throws.
				try {
					doc = factory1.newDocumentBuilder().parse(nav_fis);
				} finally {
					nav_fis.close();
				}

				// Remove the NCX entries that the referenced document lists.
				NodeList nav_list = doc.getDocumentElement().getElementsByTagName("item");
				for (i = 0; i < nav_list.getLength(); ++i) {
					Element element = (Element) nav_list.item(i);
					if (element.getAttribute("media-type").equals(
							"application/x-dtbncx+xml")) {
						String chapter_path = element.getAttribute("href");
						// Hrefs are compared exactly, and remove(Object) drops only the first
						// equal entry.
						book.itemPaths.remove(chapter_path);
					}
				}
			} catch (Exception e) {
				// Any failure reading the referenced document posts 10 and stops before the book
				// type is set.
				book.handler.sendEmptyMessage(10);
				return;
			}
			if (book.itemPaths.size() == 1) {
				// A single NCX path left after filtering becomes the book identifier.
				book.bookInfo.setIdentifier(book.itemPaths.get(0));
			}
		}

		// Set the navigation type.
		book.bookInfo.setEntryType(2);
		// Set the book type.
		if (is_pdt && is_audio)
			book.bookInfo.setBookType(1);
		else if (is_pdt)
			book.bookInfo.setBookType(0);
		else if (is_audio) {
			// An audio-only book also switches the settings to mode 2.
			book.bookInfo.setBookType(2);
			book.settings.setMode(2);
		} else {
			// With neither flag set the book is rejected with 10.
			book.handler.sendEmptyMessage(10);
			return;
		}
		// Searching from length-2 skips a trailing slash: for "/lib/B12_x/" this finds the '/'
		// before "B12_x", and the id is the text up to the first '_', giving "B12"; the folder
		// name therefore has to contain '_'.
		int lio = book.bookInfo.filePath.lastIndexOf('/',
				book.bookInfo.filePath.length() - 2);
		String bookId = book.bookInfo.filePath.substring(lio).substring(1,
				book.bookInfo.filePath.substring(lio).indexOf("_"));

		book.cipherKeys = ActivityDownload.findLibraryInfo(book.context,
				bookId);
		// No key data for this book id posts 13.
		if (book.cipherKeys.keyData == null) {
			book.handler.sendEmptyMessage(13);
			return;
		} else {
			try {
				// The book key must be decrypted first, because each content key below is
				// decrypted with it.
				book.bookKey = book.decryptKeyBlob();
				if (book.bookKey == null) {
					book.handler.sendEmptyMessage(10);
					return;
				}
				FileInputStream nlex_is = new FileInputStream(
						new StringBuilder()
								.append(book.bookInfo.filePath)
								.append(book.lastText)
								.toString());
				DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
				Document doc;
				try {
					doc = factory1.newDocumentBuilder().parse(nlex_is);
				} finally {
					nlex_is.close();
				}
				// Each ContentKey's media attribute decides which field receives the key; a later
				// element with the same media overwrites an earlier one.
				NodeList Keys = doc.getDocumentElement().getElementsByTagName("ContentKey");
				for (i = 0; i < Keys.getLength(); ++i) {
					Element iv_element = (Element) Keys.item(i);
					String media_iv = iv_element.getAttribute("media");
					if (media_iv.equalsIgnoreCase("text")) {
						NodeList text = iv_element
								.getElementsByTagName("xe:CipherValue");
						if (text.getLength() > 0) {
							byte[] bbb = Base64.decode(text.item(0)
									.getFirstChild().getNodeValue(),
									Base64.DEFAULT);
							// The first CipherValue's text is Base64-decoded and decrypted with
							// the book key to give iv.
							book.iv = book.decryptRsaKey(bbb, book.bookKey);
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j < 16; j++) {
								sb.append(String.format("%02x ",
										book.iv[j]));
							}
						}
					} else if (media_iv.equalsIgnoreCase("image")) {
						NodeList text = iv_element
								.getElementsByTagName("xe:CipherValue");
						if (text.getLength() > 0) {
							// The image key is decoded from the UTF-8 bytes of the text and stored
							// in cipherText.
							byte[] bbb = Base64.decode(text.item(0)
									.getFirstChild().getNodeValue()
									.getBytes("UTF-8"), Base64.DEFAULT);
							book.cipherText = book.decryptRsaKey(
									bbb, book.bookKey);
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j < 16; j++) {
								sb.append(String.format("%02x ",
										book.cipherText[j]));
							}
						}
					} else if (media_iv.equalsIgnoreCase("audio")) {
						NodeList text = iv_element
								.getElementsByTagName("xe:CipherValue");
						if (text.getLength() > 0) {
							byte[] bbb = Base64.decode(text.item(0)
									.getFirstChild().getNodeValue()
									.getBytes("UTF-8"), Base64.DEFAULT);
							// The audio key is stored in checksum.
							book.checksum = book
									.decryptRsaKey(bbb, book.bookKey);
						}
					}
				}
			} catch (Exception e) {
				// Any failure while reading or decrypting the keys posts 14.
				book.handler.sendEmptyMessage(14);
				return;
			}
			// Post a message that the loading has completed.
			book.handler.sendEmptyMessage(1);
		}
	}
}
