/*
 * Turns each SMIL document named in book.resourceNames into a SegmentList of timed segments. A
 * document is read from inside the book's zip when the format is 1, and otherwise from a file
 * under filePath. Each par element becomes a Segment holding a text anchor, audio clip begin and
 * end, and an audio source index, and the ids of par and text elements map to that segment's
 * index. Text files are registered once in book.sections and audio files once in book.fontPaths,
 * and the current source of each carries over between documents. Lists are appended to chapters in
 * resourceNames order, and the book type then comes from whether any sections or audio files were
 * found, posting 2 on success.
 */
package evderia.app.reader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class SmilParser implements Runnable {
	final PageReader book;

	SmilParser(PageReader reader) {
		book = reader;
	}

	@Override
	public void run() {
		//
		// Load SMIL document and translate time-to-offset values.
		//
		String currentSrc, audioSrc, filename, section_id;
		int j, k, id, audioIndex;
		Segment pentry;
		int clipBeginFlag, i;
		// id first holds the resource count; an empty list posts 10 at once.
		id = book.resourceNames.size();

		if (id < 1) {
			book.handler.sendEmptyMessage(10);
			return;
		}

		XmlPullParserFactory factory;
		// The zip is opened once, on the first document that needs it, reused for the rest, and
		// closed after the loop.
		ZipFile zip_file = null;
		ZipEntry zip_entry;
		Enumeration<?> entries;
		boolean book_is_zip;
		i = 0;
		clipBeginFlag = 0;
		// The current text and audio sources carry over from one SMIL file to the next.
		currentSrc = null;
		audioSrc = null;
		audioIndex = -1;
		id = 0; // id is reused as the segment index.

		// start parsing SMIL files
		for (int s = 0; s < book.resourceNames.size(); ++s) {
			section_id = book.resourceNames.get(s);
			// Keyed by the name before any basePath prefix; s stays equal to the list's position
			// in chapters because exactly one list is added per pass, even after a parse error.
			book.chapterIndexByName.put(section_id, s);

			SegmentList ientry = new SegmentList();
			InputStream smil_is = null;
			try {
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser smil_parser = factory.newPullParser();

				book_is_zip = (book.bookInfo.getFormat() == 1);
				String smil_book_path = book.bookInfo.filePath;

				if (book_is_zip) {
					// Smil files reside in the zip file.
					if (zip_file == null)
						zip_file = new ZipFile(smil_book_path);

					// A basePath longer than one character is prefixed: "OEBPS" with "a.smil"
					// looks up "OEBPS/a.smil".
					if (book.bookInfo.basePath.length() > 1)
						section_id = new StringBuilder().append(
								book.bookInfo.basePath).append("/").append(
								section_id).toString();
					zip_entry = zip_file.getEntry(section_id);
					// The exact lookup is retried as a case-insensitive scan over all entries.
					if (zip_entry == null) {
						entries = zip_file.entries();
						while (entries.hasMoreElements()) {
							ZipEntry entry = (ZipEntry) entries
									.nextElement();
							if (entry.getName().equalsIgnoreCase(section_id)) {
								zip_entry = entry;
								break;
							}
						}
					}
					// A missing entry closes the zip, posts 10 and returns; chapters already holds
					// the earlier documents' lists.
					if (zip_entry == null) {
						book.handler.sendEmptyMessage(10);
						zip_file.close();
						return;
					}
					smil_is = zip_file.getInputStream(zip_entry);
					smil_parser.setInput(smil_is, null);
				} else { // Smil files are alone.
					String path = new StringBuilder()
							.append(smil_book_path).append(section_id)
							.toString();
					smil_is = new FileInputStream(path);
					smil_parser.setInput(smil_is, null);
				}

				int eventType = smil_parser.getEventType();
				// Reset per document, so segment indices restart at 0 in each file.
				pentry = null;
				clipBeginFlag = 0;
				id = 0;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name = null;
					switch (eventType) {
					case XmlPullParser.START_TAG:

						name = smil_parser.getName();
						// The Segment is only added to the list at the matching par end tag.
						if (name.equalsIgnoreCase("par")) {
							// Make new segment with the new parent ID.
							pentry = new Segment();

							j = smil_parser.getAttributeCount();
							for (i = 0; i < j; ++i) {
								name = smil_parser
										.getAttributeName(i);
								// The par id maps to the index this segment will receive when its
								// end tag is reached.
								if (name.equalsIgnoreCase("id")) {
									// Associate parent ID with offset to
									// segment.
									ientry.keyIndex.put(
											smil_parser
													.getAttributeValue(i),
											id);
								}
							}

						} else if (name.equalsIgnoreCase("text")) {
							j = smil_parser.getAttributeCount();
							filename = null;
							for (i = 0; i < j; ++i) {
								name = smil_parser
										.getAttributeName(i);
								if (name.equalsIgnoreCase("id")) {
									// Associate ID of this clause with offset to
									// segment.
									ientry.keyIndex.put(
											smil_parser
													.getAttributeValue(i),
											id);
								} else if (name.equalsIgnoreCase("src")) {
									// The src must split on '#' into exactly two parts:
									// "ch1.html#p12" gives file "ch1.html" and anchor "p12", while
									// "ch1.html" or "a#b#c" is skipped.
									StringTokenizer st = new StringTokenizer(
											smil_parser
													.getAttributeValue(i),
											"#");

									// Filter out invalid values.
									if (st.countTokens() != 2)
										continue;
									// A text element outside any par is skipped.
									if (pentry == null)
										continue;

									// Look for a new filename.
									filename = st.nextToken();

									if (filename.equalsIgnoreCase("ncc.html"))
										continue;

									// A new file name is looked up case-insensitively among the
									// section titles and added only when it is absent.
									if (currentSrc == null) {
										currentSrc = new String(filename);
										book.addSection(currentSrc);
										pentry.id = book.sections.size() - 1;
									} else if (!currentSrc
											.equalsIgnoreCase(filename)) {
										boolean found = false;
										for (k = 0; k < book.sections
												.size(); k++) {
											if (filename
													.equalsIgnoreCase(book
															.getSection(k).title)) {
												found = true;
												currentSrc = filename;
												break;
											}
										}
										if (!found) {
											book.addSection(filename);
											currentSrc = filename;
											pentry.id = book.sections
													.size() - 1;
										}
									}

									pentry.id = 0;
									// The anchor part becomes the segment's text.
									pentry.text = st.nextToken();
									// Map the link id to the segment position.
									SegmentPosition link_target = new SegmentPosition(
											book, s, id);
									// The key is the whole src value, for example "ch1.html#p12",
									// pointing at document s and segment id.
									book.htmlAnchors.put(
											smil_parser
													.getAttributeValue(i),
											link_target);
								}
							}
						} else if (name.equalsIgnoreCase("audio")) {
							j = smil_parser.getAttributeCount();
							for (i = 0; i < j; ++i) {
								name = smil_parser
										.getAttributeName(i);
								String value = smil_parser
										.getAttributeValue(i);
								if (name.equalsIgnoreCase("clip-begin")) {
									// Only the first audio element in a par sets clipBegin, while
									// clip-end is overwritten each time: clips of 0–5 s and 5–9 s
									// give a segment from 0 to 9 s.
									if (clipBeginFlag == 0) {
										pentry.clipBegin = book
												.parseTimeString(value);
									}
								} else if (name.equalsIgnoreCase("clip-end")) {
									pentry.clipEnd = book
											.parseTimeString(value);
								} else if (name.equalsIgnoreCase("src")) {
									// Audio sources are deduplicated case-insensitively in
									// fontPaths, and audioIndex keeps the last source across
									// documents.
									if (audioSrc == null) {
										book.fontPaths.add(value);
										audioIndex = book.fontPaths.size() - 1;
										audioSrc = value;
									} else if (!audioSrc
											.equalsIgnoreCase(value)) {
										boolean found = false;
										for (k = 0; k < book.fontPaths
												.size(); k++) {
											if (book.fontPaths.get(k)
													.equalsIgnoreCase(
															value)) {
												found = true;
												audioIndex = k;
												audioSrc = value;
												break;
											}
										}

										if (!found) {
											book.fontPaths.add(value);
											audioSrc = value;
											audioIndex = book.fontPaths.size() - 1;
										}
									}
									pentry.audioIndex = audioIndex;
								}
							}
							// Only the first audio clip of a segment sets its start.
							clipBeginFlag = 1;
						} else if (name.equalsIgnoreCase("meta")) {
							// Both attributes are gathered before the check, so their order does
							// not matter; the elapsed time becomes this document's base offset.
							boolean is_total_elapsed = false;
							String value2, name2, content;
							content = null;
							j = smil_parser.getAttributeCount();
							for (i = 0; i < j; i++) {
								name2 = smil_parser
										.getAttributeName(i);
								value2 = smil_parser
										.getAttributeValue(i);
								if (name2
										.equalsIgnoreCase("name")
										&& value2
												.equalsIgnoreCase("ncc:totalElapsedTime")) {
									is_total_elapsed = true;
								} else if (name2
										.equalsIgnoreCase("content"))
									content = value2;
							}
							if (is_total_elapsed && content != null) {
								ientry.setBaseOffset(book
										.parseTimeString(content));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Closing par stores the segment and advances the index used by the ids
						// that follow.
						if (smil_parser.getName().equalsIgnoreCase("par")) {
							// Add the new segment to the
							// list and increment the current offset.
							ientry.segments.add(pentry);
							++id;
							clipBeginFlag = 0;
						}
						break;
					}
					eventType = smil_parser.next();
				}
			} catch (Exception e) {
				// A parse error keeps the segments read so far, and the partial list is still
				// added.
				e.printStackTrace();
			} finally {
				try {
					if (smil_is != null)
						smil_is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Insert the last segment list to the vector.
			book.chapters.add(ientry);
		}
		if (zip_file != null) {
			try {
				zip_file.close();
			} catch (Exception e) {
				// A failure while closing the zip returns without posting any message.
				return;
			}
		}

		// The type is worked out again from what the SMIL files held, not from the package flags.
		boolean has_audio = book.fontPaths.size() != 0;
		boolean has_pdt = book.sections.size() != 0;
		if (has_pdt && has_audio)
			book.bookInfo.setBookType(1);
		else if (has_pdt)
			book.bookInfo.setBookType(0);
		else if (has_audio) {
			book.bookInfo.setBookType(2);
			book.settings.setMode(2);
		} else {
			// A book with neither text nor audio is rejected with 10.
			book.handler.sendEmptyMessage(10);
			return;
		}

		// Post a message that the loading has completed.
		book.handler.sendEmptyMessage(2);
	}
}
