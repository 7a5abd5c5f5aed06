/*
 * Parses every section of a book into styled Sentence objects, reading each section either from an
 * entry in a zip archive (format 1) or from a plain file under the book's path. An XML pull parser
 * walks the markup; start tags push or adjust TextStyle entries on a style stack, text events
 * create new sentences or append styled parts to the last one, and end tags pop the stacks again.
 * Ids that match known anchors are mapped to sentence indexes in the section's indexByName. When
 * all sections succeed, the book's page offsets are built and message 3 goes to the handler. Every
 * failure path sends message 10 instead and stops.
 */
package evderia.app.reader;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Runs as a Runnable and reports back only through book.handler. It reads the book's sections,
 * bookInfo and htmlAnchors, resets pageOffsets, and fills section phrases and indexByName.
 */
class ChapterParser implements Runnable {

	/**
	 * The book whose section list, file info, anchor table and handler this parser uses, and whose
	 * sections it fills.
	 */
	final PageReader book;

	ChapterParser(final PageReader _book) {
		book = _book;
	}

	@Override
	public void run() {
		// With no sections nothing is parsed and buildPageOffsets is never called; message 10 is
		// the same one sent when an entry is missing or parsing throws.
		if (book.sections.size() < 1) {
			book.handler.sendEmptyMessage(10);
			return;
		}

		// buildPageOffsets starts page 1 at offset 0, the first sentence; a page marker there is page 1.
		book.pageOffsets = new ArrayList<Short>();
		int sectionIdx = 0;
		// Declared outside the loop, so the sentence count keeps running across sections, and
		// indexByName values use this running count.
		short sentenceIdx = 0;
		ZipFile ziBookPack = null;
		do {
			final LookupTable section = book.getSection(0);
			// prevEl marks a pending paragraph start, inHeading an open heading
			int prevEl = -1, inHeading = -1;
			// listDepth is -1 outside any list and 0 in the outermost one; it indexes the three
			// list stacks below, which grow and shrink together on ul/ol.
			short listDepth = -1;
			final ArrayList< Integer > itemNoStack = new ArrayList< Integer >();
			final ArrayList< Integer > listTypeStack = new ArrayList< Integer >();
			final ArrayList< Integer > oltypeStack = new ArrayList< Integer >();
			// A null slot means "build a style on the next start tag": from a new TextStyle at the
			// bottom slot, otherwise from a copy of the slot below.
			final ArrayList< TextStyle > styleStack = new ArrayList< TextStyle >();
			int styleStackIdx = 0;
			styleStack.add(null);

			FileInputStream iStream = null;
			try {
				final XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				final XmlPullParser parser = pullParserFactory.newPullParser();

				InputStream streamBook = null;
				if (book.bookInfo.getFormat() == 1) {
					// The archive is opened once and reused for every section, then closed after
					// the loop or when the parse fails.
					if (ziBookPack == null) {
						final String ziPath = book.bookInfo.filePath;
						ziBookPack = new ZipFile(ziPath);
					}
					String zipFileName;
					// basePath is prepended only when it is longer than one character; e.g.
					// basePath "OEBPS" and title "ch1.xhtml" give "OEBPS/ch1.xhtml".
					if (book.bookInfo.basePath.length() > 1) {
						zipFileName = book.bookInfo.basePath + '/'
								+ book.getSection(sectionIdx).title;
					} else
						zipFileName = book.getSection(sectionIdx).title;
					ZipEntry entry = ziBookPack.getEntry(zipFileName);

					// fall back to a case-insensitive search of the archive
					if (entry == null) {
						final Enumeration<? extends ZipEntry> entries = ziBookPack.entries();
						while (entries.hasMoreElements()) {
							final ZipEntry candidate = entries.nextElement();
							if (candidate.getName().equalsIgnoreCase(zipFileName)) {
								entry = candidate;
								break;
							}
						}
					}
					// With no exact or case-insensitive match, the archive is closed and the run
					// ends, so later sections are not parsed either.
					if (entry == null) {
						ziBookPack.close();
						book.handler.sendEmptyMessage(10);
						return;
					}
					streamBook = ziBookPack.getInputStream(entry);
					parser.setInput(streamBook, null);
				} else {
					// Outside format 1 the title is appended to filePath with no separator added,
					// so filePath must already end with one.
					final String fname = book.bookInfo.filePath + book.getSection(sectionIdx).title;
					iStream = new FileInputStream(fname);
					parser.setInput(iStream, null);
				}

				// tagStart holds the name of the most recent start tag, not the enclosing one, so
				// text after a closed child is judged by that child's name.
				String tagStart = null, anchorTag = null, anchorKey = null, idName = null;
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						final String tagLabel = parser.getName();
						tagStart = tagLabel;
						// title and style get no style entry and drop any pending id, so their
						// text never records an anchor.
						if (tagLabel.equalsIgnoreCase("title")
								|| tagLabel.equalsIgnoreCase("style")) {
							idName = null;
						} else {
							TextStyle styleEntry = styleStack.get(styleStackIdx);
							if (styleEntry == null) {
								if (styleStackIdx == 0)
									styleEntry = new TextStyle();
								else {
									final TextStyle p = styleStack.get(styleStackIdx - 1);
									styleEntry = new TextStyle(p);
									// A copy of the slot below inherits its settings but starts
									// with bold off.
									styleEntry.bold = false;
								}
								styleStack.set(styleStackIdx, styleEntry);
							}
							final int nAttr = parser.getAttributeCount();
							for (int i = 0 ; (i < nAttr) ; i++) {
								if (parser.getAttributeName(i).equalsIgnoreCase("id")) {
									final String t = parser.getAttributeValue(i);
									// An id counts only if "<section title>#<id>" is a known
									// anchor. anchorTag then marks the tag so its text starts a
									// new sentence.
									final String key = book.getSection(sectionIdx).title + '#' + t;
									if (book.htmlAnchors.containsKey(key)) {
										anchorTag = tagLabel;
										anchorKey = key;
										idName = t;
									}
								}
							}
							// Headings set inHeading and give bold plus underline; scale is 1.3
							// for h1, 1.2 for h2 and 1.1 for h3, while h4 to h6 keep the inherited
							// scale.
							if (tagLabel.equalsIgnoreCase("h1")) {
								inHeading = 1;
								styleEntry.scale = 1.3F;
								styleEntry.bold = true;
								styleEntry.underline = 1;
							} else if (tagLabel.equalsIgnoreCase("h2")) {
								inHeading = 1;
								styleEntry.scale = 1.2F;
								styleEntry.bold = true;
								styleEntry.underline = 1;
							} else if (tagLabel.equalsIgnoreCase("h3")) {
								inHeading = 1;
								styleEntry.scale = 1.1F;
								styleEntry.bold = true;
								styleEntry.underline = 1;
							} else if (tagLabel.equalsIgnoreCase("h4") || tagLabel.equalsIgnoreCase("h5") || tagLabel.equalsIgnoreCase("h6")) {
								inHeading = 1;
								styleEntry.bold = true;
								styleEntry.underline = 1;
							} else if (tagLabel.equalsIgnoreCase("td")) {
								styleEntry.italic = true;
							} else if (tagLabel.equalsIgnoreCase("ul")) {
								// Pushes a non-bold copy of the current style and a new list level
								// with type 2 and counter 1. The slot being left gets color depth
								// plus one, so an outermost list gives 1.
								final TextStyle p = styleStack.get(styleStackIdx);
								final TextStyle styleEntry1 = new TextStyle(p);
								styleEntry1.bold = false;
								styleStack.add(styleEntry1);
								++styleStackIdx;
								++listDepth;
								listTypeStack.add(Integer.valueOf(2));
								oltypeStack.add(Integer.valueOf(1));
								itemNoStack.add(Integer.valueOf(1));
								styleEntry.color = listDepth + 1;
							} else if (tagLabel.equalsIgnoreCase("ol")) {
								final TextStyle p = styleStack.get(styleStackIdx);
								final TextStyle styleEntry1 = new TextStyle(p);
								styleEntry1.bold = false;
								styleStack.add(styleEntry1);
								++styleStackIdx;
								++listDepth;
								listTypeStack.add(Integer.valueOf(1));
								oltypeStack.add(Integer.valueOf(1));
								final int nAttr1 = parser.getAttributeCount();
								// A type of "A" stores 3, "a" stores 2, and anything else keeps 1
								// (numbered).
								for (int i = 0 ; (i < nAttr1) ; i++) {
									if (parser.getAttributeName(i).equalsIgnoreCase("type")) {
										if (parser.getAttributeValue(i).equals("A")) {
											oltypeStack.set(listDepth, Integer.valueOf(3));
										} else if (parser.getAttributeValue(i).equals("a")) {
											oltypeStack.set(listDepth, Integer.valueOf(2));
										}
									}
								}
								itemNoStack.add(Integer.valueOf(1));
								styleEntry.color = listDepth + 1;
							} else if (tagLabel.equalsIgnoreCase("li")) {
								if (listDepth != -1) {
									final int itemNo = itemNoStack.get(listDepth);
									final int listType = listTypeStack.get(listDepth);
									final int olType = oltypeStack.get(listDepth);
									// The marker text is stored in fontName and later prefixed to
									// the sentence text. For example, the third item of a type "a"
									// list has itemNo 3, which gives 'a' + 2, so "c. ".
									if (listType == 2) {
										styleEntry.fontName = new String(" \u2022 ");
									} else {
										if (olType == 1) {
											styleEntry.fontName = new String(String.valueOf(itemNo) +  ". ");
										} else if (olType == 2) {
											String letter = String.valueOf((char) ('a' + (itemNo - 1))) + ". ";
											styleEntry.fontName = new String(letter);
										} else if (olType == 3) {
											String letter = String.valueOf((char) ('A' + (itemNo - 1))) + ". ";
											styleEntry.fontName = new String(letter);
										}
									}
									// The counter advances per li, so the next item at this depth
									// gets the next number or letter.
									itemNoStack.set(listDepth, Integer.valueOf(itemNo + 1));
									styleEntry.bold = true;
								}
							} else if (tagLabel.equalsIgnoreCase("em")) {
								// em and strong both push a copy of the current slot and clear
								// bold on the slot beneath before moving up; em's copy adds italic
								// and strike 1, strong's adds italic and underline 1.
								final TextStyle p = styleStack.get(styleStackIdx);
								final TextStyle styleEntry1 = new TextStyle(p);
								styleStack.add(styleEntry1);
								styleStack.get(styleStackIdx).bold = false;
								++styleStackIdx;
								styleEntry1.italic = true;
								styleEntry1.strike = 1;
							} else if (tagLabel.equalsIgnoreCase("strong")) {
								final TextStyle p = styleStack.get(styleStackIdx);
								final TextStyle styleEntry1 = new TextStyle(p);
								styleStack.add(styleEntry1);
								styleStack.get(styleStackIdx).bold = false;
								++styleStackIdx;
								styleEntry1.italic = true;
								styleEntry1.underline = 1;
							} else if (tagLabel.equalsIgnoreCase("p")
									|| tagLabel.equalsIgnoreCase("div")) {
								// Sets a pending paragraph start, which the next new sentence
								// takes as startIndex 1; bold is set only when the slot is not
								// italic.
								prevEl = 1;
								if (!styleEntry.italic) {
									styleEntry.bold = true;
								}
							} else if (tagLabel.equalsIgnoreCase("img")) {
								final int nAttr1 = parser.getAttributeCount();
								String strsrc = null, strAlt = null, idname = null;
								for (int i = 0 ; i < nAttr1 ; ++i) {
									if (parser.getAttributeName(i).equalsIgnoreCase("alt")) {
										strAlt = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equalsIgnoreCase("id")) {
										idname = parser.getAttributeValue(i);
									} else if (parser.getAttributeName(i).equalsIgnoreCase("src")) {
										strsrc = Uri.decode(parser.getAttributeValue(i));
									}
								}
								// An image becomes its own sentence only when it has both alt and
								// src: the alt text is its text, label holds an img tag built from
								// the decoded src, and the pending anchor key is attached.
								if (strAlt != null && strsrc != null) {
									final Sentence tx = new Sentence(strAlt);
									tx.endIndex = 1;
									tx.style = styleEntry;
									tx.label = "<img align=\"center\" src=\"" + strsrc + "\"/>";
									tx.segmentRef = anchorKey;
									section.phrases.add(tx);
									if (idname != null) section.indexByName.put(idname, sentenceIdx);
									++sentenceIdx;
								}
							}
						}
						break;

					case XmlPullParser.TEXT:
						final String text = parser.getText();
						TextStyle styleTag = styleStack.get(styleStackIdx);
						final String str = text.replace("\n", "").replace("\t", "").replaceAll("\u00a0",
								"").trim();
						if (str.length() > 0 && !tagStart.equalsIgnoreCase("title")) {
							// This break leaves only the switch, so text directly after a style
							// tag is skipped.
							if (tagStart.equalsIgnoreCase("style")) break;
							// Text opens a new sentence only inside an anchored tag, right after
							// a recorded id or when no sentence exists yet. Otherwise it is
							// appended to the last sentence as a styled part.
							if (tagStart.equalsIgnoreCase(anchorTag) || idName != null
									|| sentenceIdx == 0) {
								final Sentence tx = new Sentence(str);
								if (prevEl != -1) {
									tx.startIndex = 1;
									prevEl = -1;
								}
								if (styleTag != null) {
									tx.style = styleTag;
									if (listDepth != -1 && tx.style.fontName != null) {
										tx.text = new String(tx.style.fontName + tx.text);
									}
									// Once the sentence has taken the style, the slot is replaced:
									// in a heading by a non-bold copy, in a list by a fresh
									// TextStyle, otherwise by null so the next tag rebuilds it.
									if (inHeading != -1) {
										styleTag = new TextStyle(styleTag);
										styleTag.bold = false;
										styleStack.set(styleStackIdx, styleTag);
									} else if (listDepth != -1) styleStack.set(styleStackIdx, new TextStyle());
									else styleStack.set(styleStackIdx, null);
								}
								if (idName != null) {
									section.indexByName.put(idName, sentenceIdx);
									idName = null;
								}
								if (anchorKey != null) {
									tx.segmentRef = anchorKey;
									anchorKey = null;
								}
								section.phrases.add(tx);
								++sentenceIdx;
							} else {
								// sentenceIdx is at least 1 here, because a count of 0 always
								// takes the branch above. The part's style is the current slot,
								// else the slot below, else the sentence's own style.
								final Sentence tx = section.phrases
										.get(sentenceIdx - 1);
								if (styleTag != null) {
									tx.addPart(str, styleTag);
									if (inHeading == 0 && listDepth == 0) styleStack.set(
											styleStackIdx, null);
								} else if (styleStackIdx != 0) {
									tx.addPart(str, styleStack.get(styleStackIdx - 1));
								} else tx.addPart(str, tx.style);
							}
						}
						break;

					case XmlPullParser.END_TAG:
						final String tagEnd = parser.getName();
						if (tagEnd.equalsIgnoreCase("title")
								|| tagEnd.equalsIgnoreCase("style")) {
							// "" rather than null, so later equalsIgnoreCase calls on tagStart
							// still work and text is no longer treated as title or style.
							tagStart = "";
							break;
						}
						if (tagEnd.equalsIgnoreCase("h1") || tagEnd.equalsIgnoreCase("h2")
								|| tagEnd.equalsIgnoreCase("h3") || tagEnd.equalsIgnoreCase("h4")
								|| tagEnd.equalsIgnoreCase("h5") || tagEnd.equalsIgnoreCase("h6")) {
							if (inHeading != -1) {
								// Clearing the slot makes the next tag rebuild its style from
								// below, without the heading scale.
								styleStack.set(styleStackIdx, null);
								inHeading = -1;
							}
						} else if (tagEnd.equalsIgnoreCase("ul") || tagEnd.equalsIgnoreCase("ol")) {
							// Pops one level from all three list stacks and from the style stack;
							// if an outer list remains, the outer slot's bold is turned back on.
							itemNoStack.remove(listDepth);
							listTypeStack.remove(listDepth);
							oltypeStack.remove(listDepth);
							--listDepth;
							styleStack.remove(styleStackIdx);
							--styleStackIdx;
							if (listDepth != -1) styleStack.get(styleStackIdx).bold = true;
						} else if (tagEnd.equalsIgnoreCase("em")
								|| tagEnd.equalsIgnoreCase("strong")) {
							styleStack.remove(styleStackIdx);
							--styleStackIdx;
							// The slot underneath loses its fontName, so a list marker stored
							// there is not prefixed again.
							styleStack.get(styleStackIdx).fontName = null;
						}

						if (tagEnd.equalsIgnoreCase(anchorTag)) {
							anchorTag = null;
						}
						break;
					}
					eventType = parser.next();
				}
				// On success only the file stream and the entry stream are closed; the archive
				// stays open for the next section.
				if (iStream != null) iStream.close();
				if (streamBook != null) streamBook.close();
			} catch (final Exception e) {
				try {
					if (iStream != null) iStream.close();
					// Closing the archive also closes the section's entry stream.
					if (ziBookPack != null) ziBookPack.close();
				} catch (final Exception e1) {
				}
				// Any exception ends the whole run: sentences already added stay in the book, but
				// page offsets are not built.
				book.handler.sendEmptyMessage(10);
				return;
			}
			sectionIdx++;
		} while (sectionIdx < book.sections.size());
		// Page offsets are built only after every section parsed. The archive is closed after
		// message 3, so a close failure sends 10 after 3 was already sent.
		book.buildPageOffsets();
		book.handler.sendEmptyMessage(3);
		if (ziBookPack != null) {
			try {
				ziBookPack.close();
			} catch (final Exception e) {
				book.handler.sendEmptyMessage(10);
			}
		}
	}
}
