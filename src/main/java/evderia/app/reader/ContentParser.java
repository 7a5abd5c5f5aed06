/*
 * Walks the book's sections in order on a background thread and turns each section file's XML into
 * Sentence phrases, all appended to section 0's phrase table with a TextStyle per phrase or part.
 * A section is read from an XML file whose first CipherValue text is decrypted through
 * host.decryptAesCbc, from an entry of a zip archive (format 1), or from a plain file under
 * filePath. During parsing a style stack indexed by styleDepth and parallel list stacks track
 * nesting. Page starts go into host.pageOffsets and ids into indexByName. Outcomes reach
 * host.handler as message codes, and host.sections must be filled before run.
 */
package evderia.app.reader;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ContentParser implements Runnable 
{
	/**
	 * The reader whose sections, bookInfo, pageOffsets and handler this thread reads and writes
	 * while it parses.
	 */
	final PageReader host;
	
	ContentParser(PageReader c) {
		host = c;
	}

	public void run() {

		// With no sections there is nothing to parse, so message 10 is sent and pageOffsets is
		// left as it was.
		if (host.sections.size() < 1) {
			host.handler.sendEmptyMessage(10);
			return;
		} 

		host.pageOffsets = new ArrayList<Short>();
		
		// Offset 0 marks the first page, so a book without pagenum tags keeps one entry and is not
		// flagged paginated at the end.
		host.pageOffsets.add ((short) 0);

		int sIndex = 0;
		// Phrase counter, shared by all sections.
		short currentIndex = 0;
		// Declared outside the loop so the archive is opened on the first zip section and reused
		// for later ones.
		ZipFile zipFile = null;

		// For each section of the book... 
		do
		{
			// All phrases are collected in the first section's table.
			LookupTable section = host.getSection(0);
			// headerStyle and indentStyle are flags where -1 means unset; itemizeLevel is the
			// zero-based list depth and is -1 outside any list.
			int headerStyle = -1;
			int indentStyle = -1;
			short itemizeLevel = -1;

			// Parallel stacks indexed by itemizeLevel hold the next item number, the list type (1
			// ordered, 2 unordered) and the enumeration (1 digits, 2 lowercase, 3 uppercase).
			ArrayList<Integer> itemizeIndices = new ArrayList<Integer>();
			ArrayList<Integer> itemizeTypes = new ArrayList<Integer>();
			ArrayList<Integer> itemizeEnums = new ArrayList<Integer>();
			// Styles indexed by styleDepth; a null slot is rebuilt on the next start tag.
			ArrayList<TextStyle> currentStyle = new ArrayList<TextStyle>();

			int styleDepth = 0;
			currentStyle.add(null);

			FileInputStream istream = null;
			InputStream zipInputStream = null;
			try {
				// Create the XMLPullParser.
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

				// For entry type 2, a missing CipherValue or a failing decryptAesCbc call sends
				// message 14 and stops parsing; otherwise the returned bytes are what the parser
				// reads.
				if (host.bookInfo.getEntryType() == 2) { 
					FileInputStream cipherStream = new FileInputStream(host.bookInfo.filePath + host.getSection(sIndex).title);
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance ();
					DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
					Document document;
					try {
						document = documentBuilder.parse (cipherStream);
					} finally {
						cipherStream.close();
					}
					Element theElement = document.getDocumentElement(); // Get root element
					NodeList cipherNodes = theElement.getElementsByTagName("CipherValue");

					if (cipherNodes.getLength() == 0) {
						host.handler.sendEmptyMessage(14);
						return;
					}

					Node cipher = cipherNodes.item(0);
					byte[] dBytes = null;

					try {
						dBytes = host.decryptAesCbc(cipher.getFirstChild().getNodeValue().toString(), host.iv);
					} catch (Exception e) {
						host.handler.sendEmptyMessage(14);
						return;
					}

					InputStream s = new ByteArrayInputStream(dBytes);
					parser.setInput(s, null);

				} else { 
					if (host.bookInfo.getFormat() == 1) {
						if (zipFile == null)
							zipFile =  new ZipFile(host.bookInfo.filePath);

						String fileToOpen;
						// A basePath of length 0 or 1 is ignored, so the title is looked up as a
						// bare entry name.
						if (host.bookInfo.basePath.length() > 1)
							fileToOpen = host.bookInfo.basePath + "/" + host.getSection(sIndex).title;
						else
							fileToOpen = host.getSection(sIndex).title;

						ZipEntry entry = zipFile.getEntry(fileToOpen);
						
						// If the exact name fails, every entry is scanned for a case-insensitive
						// match, e.g. text/Ch1.xml finds TEXT/ch1.XML.
						if (entry == null) {
				            Enumeration<?> items = zipFile.entries();
				            while (items.hasMoreElements()) {
				                ZipEntry item = (ZipEntry) items.nextElement();
				                if (item.getName().equalsIgnoreCase(fileToOpen)) {
				                    entry = item;
				                    break;
				                }
				            }
				        }
						
						// Still not found: parsing stops with message 10, and phrases from earlier
						// sections stay in the table.
						if (entry == null) {
							zipFile.close();
							host.handler.sendEmptyMessage(10);
							return;
						}

						zipInputStream = zipFile.getInputStream(entry);

						parser.setInput(zipInputStream, null);
					} else {
						istream = new FileInputStream(host.bookInfo.filePath + host.getSection(sIndex).title);
						parser.setInput(istream, null);
					}
				}

				int eventType = parser.getEventType();
				// current is the last start tag name; idValue and idref wait to be attached to the
				// next new phrase; idElement is the tag that carried the id.
				String current = null;
				String idref = null;
				String idValue = null;
				String idElement = null;
				
				// Pull nodes from the XML file...
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						current = parser.getName();
						
						// A pagenum records the index the next phrase will get as a page start,
						// and its attributes and styling are skipped.
						if (current.equalsIgnoreCase("pagenum")) {
							host.pageOffsets.add(Short.valueOf(currentIndex));
							break;
						}

						int count = parser.getAttributeCount();
						// A later id or smilref replaces a pending value that no phrase has taken
						// yet.
						for (int i = 0; i < count; i++) {
							String attName = parser.getAttributeName(i);
							if (attName.equalsIgnoreCase("id")) {
								idValue = parser.getAttributeValue(i);
								idElement = current;
							} else if (attName.equalsIgnoreCase("smilref")) {
								idref = parser.getAttributeValue(i);
							}
						}

						// Style of the current nesting depth, created on demand.
						TextStyle style = currentStyle.get(styleDepth);
						// A nested depth copies its parent's style without bold.
						if (style == null) {
							if (styleDepth == 0) {
								style = new TextStyle();
							} else {
								TextStyle base = currentStyle.get(styleDepth-1);
								style = new TextStyle(base);
								style.bold = false;
							}
							currentStyle.set(styleDepth, style);
						}

						if (current.equalsIgnoreCase("doctitle")) {
							style.scale = (float) 1.3;
							style.underline = 1;
							style.alignment = 1;
							style.bold = true;
							// Title, author and h1 get a default lookup name when the tag has no
							// id.
							if (idValue == null)
								idValue = new String("doctitle");

						} else if (current.equalsIgnoreCase("docauthor")) {
							style.scale = (float) 1.4;
							style.bold = true;
							style.strike = 1;
							style.alignment = 1;
							if (idValue == null)
								idValue = new String("docauthor");

						} else if (current.equalsIgnoreCase("author") 
								|| current.equalsIgnoreCase("tr")
								) {
							style.bold = true;

						} else if (current.equalsIgnoreCase("blockquote")) {
							style.bold = true;
							style.indent = 1;

						} else if (current.equalsIgnoreCase("h1")) {
							headerStyle = 1;
							style.scale = (float) 1.3;
							style.bold = true;
							style.underline = 1;
							if (idValue == null)
								idValue = new String("h1");

						} else if (current.equalsIgnoreCase("h2")) {
							headerStyle = 1;
							style.scale = (float) 1.2;
							style.bold = true;
							style.underline = 1;

						} else if (current.equalsIgnoreCase("h3")) {
							headerStyle = 1;
							style.scale = (float) 1.1;
							style.bold = true;
							style.underline = 1;

						} else if (current.equalsIgnoreCase("h4")
								|| current.equalsIgnoreCase("h5")
								|| current.equalsIgnoreCase("h6")
								) {
							headerStyle = 1;
							style.bold = true;
							style.underline = 1;

						} else if (current.equalsIgnoreCase("td")) {
							style.italic = true;

						} else if (current.equalsIgnoreCase("list")) {
							// A list pushes a non-bold copy of the style and a new level with
							// default type and enumeration, which the type and enum attributes may
							// override.
							TextStyle base = currentStyle.get(styleDepth);		
							TextStyle newStyle = new TextStyle(base);
							newStyle.bold = false;
							currentStyle.add(newStyle);
							styleDepth++;
							itemizeLevel++;

							// Defaults: unordered list, numeric enumeration
							itemizeTypes.add(2);
							itemizeEnums.add(1);

							count = parser.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String attName = parser.getAttributeName(i);
								if (attName.equalsIgnoreCase("type")) {
									if ((parser.getAttributeValue(i)).equalsIgnoreCase("ol"))
										itemizeTypes.set(itemizeLevel, 1);
								} else if (attName.equalsIgnoreCase("enum")) {
									if ((parser.getAttributeValue(i)).equals("A")) // capital letters
										itemizeEnums.set(itemizeLevel, 3);
									else if ((parser.getAttributeValue(i)).equals("a"))
										itemizeEnums.set(itemizeLevel, 2);
								}
							}

							itemizeIndices.add(1);
							// The enclosing style's color follows the depth: 1 for a top-level
							// list, 2 for a list nested in it.
							style.color = itemizeLevel + 1;

						} else if (current.equalsIgnoreCase("li")) {

							// The marker is stored in style.fontName and later prefixed to the
							// phrase text: a bullet for unordered lists, otherwise, for the third
							// item, "3. ", "c. " or "C. " depending on the enumeration.
							int index = itemizeIndices.get(itemizeLevel);

							int itemizeType = itemizeTypes.get(itemizeLevel);
							int itemizeEnum = itemizeEnums.get(itemizeLevel);

							if (itemizeType == 2) {
								String bullet = new String(" \u2022 ");
								style.fontName = bullet;
							} else {
								if (itemizeEnum == 1) {
									String text = String.valueOf(index);
									String bullet = new String(text + ". ");
									style.fontName = bullet;
								} else if (itemizeEnum == 2) {
									// 97 + (index - 1) gives 'a' for item 1 and 'b' for item 2.
									String text = String.valueOf((char) (97 + (index - 1)));
									String bullet = new String(text + ". ");
									style.fontName = bullet;
								} else if (itemizeEnum == 3) {
									String text = String.valueOf((char) (65 + (index - 1)));
									String bullet = new String(text + ". ");
									style.fontName = bullet;
								}
							}
							itemizeIndices.set(itemizeLevel, index + 1);
							style.bold = true;

						} else if (current.equalsIgnoreCase("em")) {
							// The parent style loses bold and a copy is pushed one level deeper;
							// em adds italic and strike, and strong adds italic and underline.
							TextStyle base = currentStyle.get(styleDepth);		
							TextStyle newStyle = new TextStyle(base);
							currentStyle.add(newStyle);
							TextStyle temp = currentStyle.get(styleDepth);
							temp.bold = false;
							styleDepth++;
							newStyle.italic = true;
							newStyle.strike = 1;

						} else if (current.equalsIgnoreCase("strong")) {
							TextStyle base = currentStyle.get(styleDepth);		
							TextStyle newStyle = new TextStyle(base);
							currentStyle.add(newStyle);
							TextStyle temp = currentStyle.get(styleDepth);
							temp.bold = false;
							styleDepth++;
							newStyle.italic = true;
							newStyle.underline = 1;

						} else if (current.equalsIgnoreCase("p")) {
							// The next new phrase gets a start indent, and the paragraph is bold
							// unless its style is already italic.
							indentStyle = 1;
							if (!style.italic)
								style.bold = true;

						} else if (current.equalsIgnoreCase("img")) {
							String alt = null;
							String img_id = null;
							String src = null;

							count = parser.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String attName = parser.getAttributeName(i);
								if (attName.equalsIgnoreCase("alt")) {
									alt = parser.getAttributeValue(i);
								} else if (attName.equalsIgnoreCase("id")) {
									img_id = parser.getAttributeValue(i);
								} else if (attName.equalsIgnoreCase("src")) {
									src = parser.getAttributeValue(i);
								}
							} 

							// An image becomes a phrase only when both alt and src exist: alt is
							// its text, label holds an img tag for src, and an id maps to its
							// index.
							if (alt != null && src != null) {
								Sentence phrase = new Sentence(alt);
								phrase.endIndex = 1;
								phrase.style = style;
								phrase.label="<img align=\"center\" src=\"" + src + "\"/>";
								phrase.segmentRef = idref;
								section.phrases.add(phrase);

								if (img_id != null)
									section.indexByName.put(img_id, currentIndex);

								currentIndex++;
							}
						}

						break;

					case XmlPullParser.END_TAG:
						String name = parser.getName();

						// Resetting current lets text after the page number be collected again.
						if (name.equalsIgnoreCase("pagenum")) {
							current = "";
							break;
						} else if (name.equalsIgnoreCase("h1")
								|| name.equalsIgnoreCase("h2")
								|| name.equalsIgnoreCase("h3")
								|| name.equalsIgnoreCase("h4")
								|| name.equalsIgnoreCase("h5")
								|| name.equalsIgnoreCase("h6")) {
							// Clearing the slot makes the next start tag build a fresh style for
							// this depth.
							if (headerStyle != -1) {
								currentStyle.set(styleDepth, null);
								headerStyle = -1;
							}
						} else if (name.equalsIgnoreCase("list")) {
							// Pops this list's level and style; inside an outer list, that list's
							// style becomes bold again.
							itemizeIndices.remove(itemizeLevel);
							itemizeTypes.remove(itemizeLevel);
							itemizeEnums.remove(itemizeLevel);
							itemizeLevel--;
							currentStyle.remove(styleDepth);
							styleDepth--;
							if (itemizeLevel != -1) {
								TextStyle temp = currentStyle.get(styleDepth);
								temp.bold = true;
							}
						} else if (name.equalsIgnoreCase("em") || name.equalsIgnoreCase("strong")) {
							// Pops the inline style and clears the parent's fontName, so the list
							// marker is not prefixed to later phrases.
							currentStyle.remove(styleDepth);
							styleDepth--;
							TextStyle temp = currentStyle.get(styleDepth);
							temp.fontName = null;
						}
						if (name.equalsIgnoreCase(idElement)) {
							idElement = null;
						}

						break;

					case XmlPullParser.TEXT:
						String body = parser.getText();
						TextStyle temp = currentStyle.get(styleDepth);

						// Newlines and tabs are stripped and the text trimmed, so whitespace-only
						// runs add nothing.
						body=body.replace("\n","").replace("\t","").trim();
						if (body.length() > 0) {
							if (current.equalsIgnoreCase("pagenum")) {
								break;
							} else if (!current.equalsIgnoreCase(idElement) && idValue == null && currentIndex > 0) {
								Sentence sentence = section.phrases.get(currentIndex - 1);
								if (temp != null) {
									sentence.addPart(body, temp);
									if (headerStyle == 0 && itemizeLevel == 0)
										currentStyle.set(styleDepth, null);
									break;
								} 

								if (styleDepth != 0) {
									temp = currentStyle.get(styleDepth - 1);
									sentence.addPart(body, temp);
									break;
								}
								sentence.addPart(body, sentence.style);
								break;
							}

							Sentence sentence = new Sentence(body);

							if (indentStyle != -1) {
								sentence.startIndex = 1;
								indentStyle = -1;
							}

							if (temp != null) {
								sentence.style = temp;
								if ((itemizeLevel != -1) && (sentence.style.fontName != null)) {
									String bullet = sentence.style.fontName;
									sentence.text = bullet + sentence.text;
								}

								// After use the slot is reset: to a non-bold copy inside a header,
								// to a default style inside a list, otherwise to null.
								if (headerStyle != -1) {
									TextStyle newStyle = new TextStyle(temp);
									newStyle.bold = false;
									currentStyle.set(styleDepth, newStyle);
								} else if (itemizeLevel != -1) {									
									currentStyle.set(styleDepth, new TextStyle());
								} else
									currentStyle.set(styleDepth, null);
							}

							// The pending id now points at this phrase's index and is consumed.
							if (idValue != null) {									
								section.indexByName.put(idValue, currentIndex);
								idValue = null;
							}

							if (idref != null) {
								sentence.segmentRef = idref;
								idref = null;
							}

							section.phrases.add(sentence);
							currentIndex++;
						}						
						break;
					default:
						break;
					}
					eventType = parser.next();
				}					

			} catch (Exception e) {
				// Any exception closes the archive, sends message 11 and stops; the finally block
				// still closes the open streams.
				Log.d("test", "file not found exception~~!!" + e);
				Log.getStackTraceString(e);
				try {
					if (zipFile != null)
						zipFile.close();
				} catch (Exception e1) {
				}
				host.handler.sendEmptyMessage(11);
				return;
			} finally {
				try {
					if (istream != null)
						istream.close();

					if (zipInputStream != null) {
						zipInputStream.close();
					}
				} catch (Exception e) {
				}
			}
			sIndex++;
		} while (sIndex < host.sections.size());

		// More than the initial offset means at least one pagenum was found.
		if (host.pageOffsets.size() > 1) {
			host.paginated = true;
		}
			
		// Message 3 is sent before the archive is closed, so a failing close also sends 10.
		host.handler.sendEmptyMessage(3);

		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (Exception e) {
				host.handler.sendEmptyMessage(10);
			}
		}
	}
}
