package evderia.app.reader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the SMIL file of every chapter in TOC order and adds one SegmentList per chapter to
 * book.chapters, so chapter i lines up with tocTitles i. It sends 10 through book.handler when
 * there are no chapters or a zipped SMIL entry is missing, and 2 once every chapter is read.
 */
class SmilLoader implements Runnable {

	final PageReader book;

	SmilLoader(PageReader reader) {
		book = reader;
	}

	// helper method for reading SMIL files
	public void run() {

		int i, j, chapterCount, k, audioIndex;
		Segment seg;
		SegmentList thisSeg;
		boolean fileDone, segStarted, metaFound;
		InputStream in;
		ZipFile inZip;
		ZipEntry ze;
		FileInputStream fin;
		String name, value, lastSRC, cname, filename;
		StringTokenizer st;
		XmlPullParser xpp;

		// prepare variables
		chapterCount = book.tocTitles.size();
		seg = null;
		segStarted = false;
		metaFound = false;
		lastSRC = null;
		cname = null;
		in = null;
		fin = null;
		inZip = null;
		// lastSRC and audioIndex carry over between chapters, so a clip whose src repeats the
		// previous one reuses that index without searching fontPaths.
		audioIndex = -1;

		// abort if no chapters found
		if (chapterCount < 1) {
			book.handler.sendEmptyMessage(10);
			return;
		}

		// read metafile for each chapter
		for (i = 0; i < chapterCount; i++) {
			// add chapter filename to chapterIndexByName
			filename = book.linkTargets.get(book.tocTitles.get(i));
			// Maps the chapter file name to its TOC position.
			book.chapterIndexByName.put(filename, i);
			// clear variables
			seg = null;
			fileDone = false;
			segStarted = false;
			thisSeg = new SegmentList();
			try {
				// get xml parser
				xpp = XmlPullParserFactory.newInstance().newPullParser();
				// get file as proper input stream
				if (book.bookInfo.getFormat() == 1) {
					// load from zip file
					// create ZipFile instance if needed
					if (inZip == null)
						inZip = new ZipFile(book.bookInfo.filePath);
					// locate SMIL file
					filename = book.linkTargets.get(book.tocTitles.get(i));
					// A baseDir shorter than two characters counts as no folder, so the entry name
					// is used as it stands.
					if (book.bookInfo.basePath.length() > 1)
						filename = book.bookInfo.basePath + "/" + filename;
					// open file as input stream
					ze = inZip.getEntry(filename);
					// Zip entry names are case sensitive, so a failed exact lookup falls back to
					// the first entry whose name matches ignoring case.
					if (ze == null) {
						// try a case-insensitive search
						Enumeration<? extends ZipEntry> entries = inZip.entries();
						while (entries.hasMoreElements()) {
							ZipEntry entry = entries.nextElement();
							if (entry.getName().equalsIgnoreCase(filename)) {
								ze = entry;
								break;
							}
						}
					}
					// Returning here ends the whole run: later chapters are not read and message 2
					// is not sent.
					if (ze == null) {
						// error
						inZip.close();
						book.handler.sendEmptyMessage(10);
						return;
					}
					in = inZip.getInputStream(ze);
					// set input for xpp
					xpp.setInput(in, null);
				} else {
					// load from unzipped directory
					// create filename
					filename = book.bookInfo.filePath + book.linkTargets.get(book.tocTitles.get(i));
					// open file as input stream
					fin = new FileInputStream(filename);
					// set input for xpp
					xpp.setInput(fin, null);
				}
				int eventType = xpp.getEventType();
				// read file
				while (!fileDone) {
					if (eventType == XmlPullParser.END_DOCUMENT) {
						// finished
						if (fin != null)
							fin.close();
						if (in != null)
							in.close();
						fileDone = true;
					} else if (eventType == XmlPullParser.START_TAG) {

						name = xpp.getName();
						// watch for chapter/page segment beginning
						if (name.equalsIgnoreCase("par")) {
							// Later text and audio tags fill this segment until the matching par
							// end tag stores it.
							seg = new Segment();

							// Set up index lookup mapping "id" lookup e.g. "ncc-par-0" to segment index
							for (j = 0; j < xpp.getAttributeCount(); j++) {
								name = xpp.getAttributeName(j);
								// The id maps to the index this segment will get when stored,
								// which is the current size. With two segments already saved, the
								// id maps to 2.
								if (name.equalsIgnoreCase("id"))
									thisSeg.keyIndex.put(xpp.getAttributeValue(j), thisSeg.segments.size());
							}

						} else if (name.equalsIgnoreCase("text")) {
							// capture filename and anchor
							for (j = 0; j < xpp.getAttributeCount(); j++) {
								name = xpp.getAttributeName(j);
								// A text id points at the same pending index, so par and text ids
								// both reach this segment.
								if (name.equalsIgnoreCase("id")) {
									// set up index lookup. e.g. "ncc-par-0" is reference
									thisSeg.keyIndex.put(xpp.getAttributeValue(j), thisSeg.segments.size());
								} else if (name.equalsIgnoreCase("src")) {
									// break apart to find filename and anchor
									st = new StringTokenizer(xpp.getAttributeValue(j), "#");
									// should generate two tokens
									if (st.countTokens() == 2 && seg != null) {
										// get the filename from the src
										value = st.nextToken();
										// check for first filename
										if (cname == null) {
											// set as current name
											cname = new String(value);
											// add to sections
											book.addSection(cname);
											seg.id = (book.sections.size() - 1);
										} else if (!cname.equalsIgnoreCase(value)) {
											// different file
											// check sections for filename
											filename = value;
											// cname holds the last text file, so runs of segments
											// in one file skip the section search.
											cname = filename;
											k = 0;
											boolean found = false;
											// A file already in sections, compared ignoring case,
											// is not added again.
											while (k < book.sections.size()) {
												if (filename.equalsIgnoreCase(book.getSection(k).title)) {
													found = true;
													break;
												}
												k++;
											}
											if (!found) {
												// not in list
												// add to list
												book.addSection(cname);
												seg.id = (book.sections.size() - 1);
											}
										}
										// reset the section id
										seg.id = 0;
										// get the anchor from the second token
										seg.text = st.nextToken();
									}
								}
							}
						} else if (name.equalsIgnoreCase("audio")) {
							// set audio src and times
							for (j = 0; j < xpp.getAttributeCount(); j++) {
								name = xpp.getAttributeName(j);
								value = xpp.getAttributeValue(j);
								// A par with several audio clips spans from the first clipBegin to
								// the last clipEnd, because clipEnd is overwritten on every clip.
								if (name.equalsIgnoreCase("clipBegin")) {
									// only take the begin time from the first audio clip of the segment
									if (!segStarted)
										// get begin time
										seg.clipBegin = book.parseTimeString(value);
								} else if (name.equalsIgnoreCase("clipEnd")) {
									// get end time
									seg.clipEnd = book.parseTimeString(value);
								} else if (name.equalsIgnoreCase("src")) {
									// add to fontPaths if unique
									// compare with lastSRC
									if (lastSRC == null) {
										// first SRC, set it up
										lastSRC = value;
										// fontPaths holds each audio file once, ignoring case, and
										// audioIndex stores the position in it.
										book.fontPaths.add(lastSRC);
										audioIndex = book.fontPaths.size() - 1;
									} else if (!lastSRC.equalsIgnoreCase(value)) {
										// search for index of this SRC
										k = 0;
										boolean found = false;
										while (k < book.fontPaths.size()) {
											if (book.fontPaths.get(k).equalsIgnoreCase(value)) {
												found = true;
												break;
											}
											k++;
										}
										if (!found) {
											// need to add SRC
											book.fontPaths.add(value);
											k = (book.fontPaths.size() - 1);
										}
										// k holds index
										audioIndex = k;
										lastSRC = value;
									}
									// A src equal to the previous one keeps the index found
									// earlier.
									seg.audioIndex = audioIndex;
								}
							}
							// later clips of this segment keep the begin time
							segStarted = true;
						} else if (name.equalsIgnoreCase("meta")) {
							// These are reset for each meta tag, so the name and content
							// attributes must sit on the same tag, in either order.
							value = null;
							metaFound = false;
							for (j = 0; j < xpp.getAttributeCount(); j++) {
								name = xpp.getAttributeName(j);
								if (name.equalsIgnoreCase("name") && (xpp.getAttributeValue(j).equalsIgnoreCase("dtb:totalElapsedTime"))) {
									// this is the metadata item we want
									metaFound = true;
								} else if (name.equalsIgnoreCase("content"))
									value = xpp.getAttributeValue(j);
							}
							// if we have metadata we want, process it
							if (metaFound && value != null)
								thisSeg.setBaseOffset(book.parseTimeString(value));
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// Segments are stored only here, one per par end tag, in document order.
						if (xpp.getName().equalsIgnoreCase("par")) {
							// previous segment terminated
							segStarted = false;
							// save the segment
							thisSeg.segments.add(seg);
						}
					}
					// next() is not called after END_DOCUMENT, because the flag ends the loop
					// first.
					if (!fileDone)
						eventType = xpp.next();

				}
			} catch (Exception e) {
				// A failure ends only this chapter. The segments read so far are still added
				// below, and the loop goes on to the next chapter.
				e.printStackTrace();
			} finally {
				try {
					if (fin != null)
						fin.close();
					if (in != null)
						in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// add to chapters list
			book.chapters.add(thisSeg);
		}
		// The zip is opened once for all chapters and closed after the loop. If closing fails, the
		// run returns without sending message 2.
		if (inZip != null)
			try {
				inZip.close();
			} catch (Exception err) {
				return;
			}
		book.handler.sendEmptyMessage(2);
	}
}
