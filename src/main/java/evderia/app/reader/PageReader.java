/*
 * Keeps an opened talking book in memory and drives reading, scrolling and speech over it. The
 * text is held as sections of paragraphs (LookupTable of Sentence) and drawn into a pool of
 * TextViews, each showing a run of paragraphs. The audio is held as chapters of timed segments
 * (SegmentList of Segment). Loader threads chosen by the entry file and entry type fill these
 * structures and report through the Handler. Movement methods update the section/paragraph cursor
 * and in-paragraph offsets, put highlight spans on the shown text, scroll the ScrollView and pass
 * text or segments to the DtbSpeech object; readState records the last kind of move and decides
 * where the next move starts.
 */
package evderia.app.reader;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PageReader {
	public DtbSpeech pageView;

	public EntryList storage;
	boolean paginated = false;

	/**
	 * Three positions live side by side: chapterIndex, segmentIndex and segmentOffset locate audio
	 * (segmentOffset is a millisecond time on the segment's clip), pageIndex and paragraphIndex
	 * locate text (section and paragraph, since getSection is called with pageIndex), and
	 * viewIndex and lineIndex name the pooled TextView and its line shown at the top of the screen
	 * while paging.
	 */
	public int chapterIndex, segmentIndex, segmentOffset, viewIndex,
			lineIndex = 0, pageIndex, paragraphIndex;
	/**
	 * Character offsets inside the current paragraph's full text for the span being spoken; the
	 * forward word steps store endOffset exclusive, while moveBackSegment stores it as the last
	 * included index.
	 */
	public int startOffset, endOffset;
	/**
	 * Phrase queued by advanceToNextStop; the next call of that method turns it into
	 * lastSpokenText once its highlight is shown.
	 */
	public String pendingText = null;
	public boolean autoScroll = true;

	public int pageHeight;

	/**
	 * Cycles 0, 1, 2 in repeatLastSpoken to pick the transliteration variant; reset to 0 each time
	 * new text is spoken.
	 */
	int speakIndex = 0;
	String lastSpokenText = null;
	/**
	 * Filled by splitSegments: parallel lists, one text run and its Locale per index, with
	 * segmentCount giving their size.
	 */
	ArrayList<String> segmentTexts = null;
	ArrayList<java.util.Locale> segmentLocales = null;
	public int segmentCount = 0, segmentPointer = -1;
	/**
	 * Output of detectLanguageRun: the leading single-language run, its Locale, and the index
	 * where it stops.
	 */
	String langSegment = null;
	java.util.Locale langLocale = null;
	int langLength = 0;

	/**
	 * Source of keyText and encryptedText for decryptKeyBlob.
	 */
	BookInfo cipherKeys;
	byte[] cipherText, checksum, iv, bookKey;

	/**
	 * chapterIndexByName maps a file name (the part of a reference before '#') to its chapter
	 * index, while htmlAnchors is keyed by the whole "file.html#id" reference; resolveSegment
	 * reads both.
	 */
	public HashMap<String, String> linkTargets = new HashMap<String, String>();
	public ArrayList<String> tocTitles = new ArrayList<String>();
	ArrayList<String> resourceNames = new ArrayList<String>();
	public ArrayList<String> itemPaths;
	public HashMap<String, Integer> chapterIndexByName = new HashMap<String, Integer>();
	public ArrayList<SegmentList> chapters = new ArrayList<SegmentList>();
	public HashMap<String, SegmentPosition> htmlAnchors = new HashMap<String, SegmentPosition>();

	/**
	 * sectionIndexByName gives the list index assigned by addSection for each section name.
	 */
	public HashMap<String, Integer> sectionIndexByName = new HashMap<String, Integer>();
	public ArrayList<LookupTable> sections = new ArrayList<LookupTable>();
	/**
	 * Page references that buildPageOffsets resolves to paragraph indices; pageOffsets must be
	 * ascending for getPageForOffset to count pages correctly.
	 */
	ArrayList<String> pageRefs;
	ArrayList<Short> pageOffsets;		// paragraph index at which each page starts
	public int pageStride;
	/**
	 * Remember which paragraph and pooled view carry the highlight spans, so clearHighlight
	 * removes them from the right Spannable; -1 means nothing has been highlighted yet.
	 */
	public int highlightParagraph = -1, highlightView = -1;
	public HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	public BitmapCache bitmapCache=new BitmapCache();
	public ArrayList<String> fontPaths=new ArrayList<String>();
	
	/**
	 * highlightSpan is one shared instance, so setting it again on the same Spannable moves the
	 * old highlight instead of adding a second one.
	 */
	ForegroundColorSpan accentSpan = new ForegroundColorSpan(0xffff0000),
			plainSpan = new ForegroundColorSpan(0xff000000),
			highlightSpan = new ForegroundColorSpan(0xffff0000);
	/**
	 * Added beside the colour span on API levels below 21, and removed with it there.
	 */
	StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);	

	Context context;

	/**
	 * Pool of LineRange entries; each range covers a run of paragraphs of one section and owns the
	 * TextView and Spannable built for it.
	 */
	public TextViewPool pageCache = new TextViewPool();
	/**
	 * scrollType records how the last position change was made: 1 after a style change, jump or
	 * selection refresh, 2 after a search, 3 after page or percent skips, 4 when adjustScrollUp
	 * prepends a view, with scrollAmount then holding that view's measured height.
	 */
	public int scrollType = 0, scrollAmount;

	public Book bookInfo;

	/**
	 * anchorView and anchorLine keep the view and line scrollToHighlight last put at the screen
	 * top; the saved* fields are the look-ahead cursor of advanceToNextStop, idle while
	 * savedParagraph is -1.
	 */
	public int anchorView, anchorLine, savedSection, savedParagraph, savedStart, savedEnd;
	public boolean pendingRescroll;

	public LinearLayout pageContainer;
	public View backgroundView;
	public ScrollView scrollView;

	EnvSetting settings;
	Handler handler;
	/**
	 * readState values used here: 0 after a jump, 1 and 2 paging down and up, 3 and 4 paragraph
	 * moves, 5 and 6 phrase moves, 7 and 8 word moves, 9 and 10 character moves, 20 and 21
	 * backward and forward search. selectStart and selectEnd are in-paragraph offsets used by
	 * scrollToHighlight; matchStart and matchEnd bound the last search hit.
	 */
	public int readState, selectStart, selectEnd;
	public int matchStart, matchEnd;
	
	SoundPool soundPool;
	/**
	 * playFlipSound compares currentProgress with lastProgress; -1 in lastProgress suppresses the
	 * next flip sound.
	 */
	int flipSoundId, lastProgress, currentProgress;
	int maxImageHeight;

	String lastText;
	/**
	 * Set whenever a view is added to pageContainer.
	 */
	public boolean layoutDirty = false;
	public String bookPath;
	public String bookDir, baseUrl;

	// reading states
	public final int stateIdle = 0;
	/**
	 * These values match the readState numbers the movement methods assign (3, 4, 6, 7, 8, 9, 10),
	 * but those methods test readState against literal numbers, not these fields.
	 */
	public final int stateNextSentence = 3;
	public final int statePrevSentence = 4;
	public final int statePrevWord = 6;
	public final int stateNextSegment = 7;
	public final int statePrevSegment = 8;
	public final int stateNextChar = 9;
	public final int statePrevChar = 10;

	// flags returned by computeVisibleLines
	public final int overflowNone = 0;
	/**
	 * computeVisibleLines returns 0, or 1 with 2 added when it crossed into a later view, so its
	 * result is 0, 1 or 3; 4 is not produced by it.
	 */
	public final int overflowLine = 1;
	public final int overflowNextView = 2;
	public final int overflowExtra = 4;

	/**
	 * Anchored at the start: optional leading terminal marks or quotes, then a run of other
	 * characters, then the closing marks. continueReading, moveForwardWord and advanceToNextStop
	 * use the match length as the length of the next phrase.
	 */
	String sentenceStartPattern = "^[\\\u3002\\.\\!\\?\\\"\\u201c\\u201d]*[^[\\\u3002\\.\\!\\?\\\"\\u201c\\u201d]]*[\\\u3002\\.\\!\\?\\\"\\u201c\\u201d]*";
	/**
	 * Same shape anchored at the end, also taking trailing whitespace; moveBackWord matches it
	 * against the text before the current position to find the phrase ending there.
	 */
	String sentenceEndPattern = "[\\\u3002\\.\\!\\?\\\"\\u201c\\u201d]*[^[\\\u3002\\.\\!\\?\\\"\\u201c\\u201d]]*[\\\u3002\\.\\!\\?\\\"\\u201c\\u201d\\s]*$";
	/**
	 * Used by moveForwardSegment to take one word from the start of the remaining text, together
	 * with the punctuation and whitespace after it.
	 */
	String wordStartPattern = "^[\\\u3002\\.\\!\\?\\\"\\u201c\\u2018\\']*[^[:punct:]\\s]*[\\\u3002\\.\\!\\?\\\"\\u201d\\s\\,\\`\\'\\;\\:\\[\\]\\{\\}\\+\\=\\-\\_\\(\\)\\*\\&\\^\\%\\$\\#\\@\\/\\<\\>\\u2019]*";
	/**
	 * The end-anchored form used by moveBackSegment on the text up to and including the current
	 * index.
	 */
	String wordEndPattern = "[\\\u3002\\.\\!\\?\\\"\\u201c\\u2018\\']*[^[:punct:]\\s]*[\\\u3002\\.\\!\\?\\\"\\u201d\\s\\,\\`\\'\\;\\:\\[\\]\\{\\}\\+\\=\\-\\_\\(\\)\\*\\&\\^\\%\\$\\#\\@\\/\\<\\>\\u2019]*$";

	/**
	 * Takes the view references it will scroll and fill; pageStride, the minimum paragraphs per
	 * pooled view, is copied from ActivityReader.linesPerScreen here and is not refreshed later.
	 */
	public PageReader(Context context, EnvSetting settings,
			ScrollView scrollView, LinearLayout target, View background) {
		this.settings = settings;
		this.scrollView = scrollView;
		this.pageContainer = target;
		this.backgroundView = background;
		pageIndex = 0;
		readState = 0;
		this.context = context;
		pageStride = ActivityReader.linesPerScreen;
		
		// A pool of one stream for the page-flip sound; both progress markers start at -1 so the
		// first playFlipSound call only records a value.
		soundPool=new SoundPool(1,AudioManager.STREAM_MUSIC,0);		
		flipSoundId=soundPool.load(context,Raw.flipbooksound,1);
		lastProgress=-1;
		currentProgress=-1;
		
	}

	/**
	 * Allocates exactly the file's reported length and reads until the buffer is full or the
	 * stream ends. Example: a 10,000-byte file read in chunks of 4096, 4096 and 1808 ends with
	 * offset 10,000; if the stream ends at 9,000 the method throws instead of returning a partial
	 * array.
	 */
	public static byte[] readFileBytes(File file) throws IOException {
		InputStream stream = new FileInputStream(file);
		byte[] bytes = new byte[(int) file.length()];
		int offset;
		int read;
		for (offset = 0; offset < bytes.length; offset += read) {
			read = stream.read(bytes, offset, bytes.length - offset);
			if (read < 0) {
				break;
			}
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}
		stream.close();
		return bytes;
	}

	/**
	 * The buffer is sized from available() at the moment of the call, so the result holds only the
	 * bytes the stream reports as available then; a stream reporting 0 gives an empty array. The
	 * stream is closed on success.
	 */
	public static byte[] readStreamBytes(InputStream stream) throws IOException {
		byte[] bytes = new byte[stream.available()];
		int offset;
		int read;
		for (offset = 0; offset < bytes.length; offset += read) {
			read = stream.read(bytes, offset, bytes.length - offset);
			if (read < 0) {
				break;
			}
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read is ");
		}
		stream.close();
		return bytes;
	}

	public int findLineAtOffset(TextView label, int offset) {
		Rect viewArea = new Rect();
		int offset1, offset2, position=0, key, delta;
		key = label.getLineCount() - 1;
		int mid, start, last;
		start = 0;
		last = key;
		boolean found=false;
		while (true) {			
			delta = last - start;
			mid = delta / 2 + start;
			if (delta < 0) {
				break;
			}
			label.getLineBounds(mid, viewArea);
			offset1 = label.getOffsetForPosition(0, viewArea.centerY());
			offset2 = label
					.getOffsetForPosition(label.getWidth(), viewArea.centerY());
			if (offset1 <= offset && offset <= offset2) {
				found=true;
				break;
			}
			if (offset < offset1) {
				last = mid - 1;
			} else if (offset2 < offset) {
				start = mid + 1;
			}
		}
		if (found) {
			// Clamps to the last line index.
			if (mid > key) {
				position = key;
			} else {
				position = mid;
			}
		}
		return position;
	}

	/**
	 * The same line search keyed on the paragraph's start offset (phrase.row), but it returns -1
	 * when no line contains it, which callers test.
	 */
	public int findLineForBlock(TextView label, Sentence phrase) {
		Rect viewArea = new Rect();
		int offset1, offset2, key, delta;
		key = label.getLineCount() - 1;
		int mid = 0, start, last;
		start = 0;
		last = key;
		while (true) {
			delta = last - start;
			mid = delta / 2 + start;
			if (delta < 0) {
				mid = -1;
				break;
			}
			label.getLineBounds(mid, viewArea);
			offset1 = label.getOffsetForPosition(0, viewArea.centerY());
			offset2 = label
					.getOffsetForPosition(label.getWidth(), viewArea.centerY());
			if (offset1 <= phrase.row && phrase.row <= offset2) {
				break;
			}
			if (phrase.row < offset1) {
				last = mid - 1;
			} else if (offset2 < phrase.row) {
				start = mid + 1;
			}
		}
		return mid;
	}

	/**
	 * The section's index is its position in sections at the moment it is added.
	 */
	public void addSection(String name) {
		sections.add(new LookupTable(name));
		sectionIndexByName.put(name, sections.size() - 1);
	}

	public int computeVisibleLines(int[] seq, int[] linity) {
		Rect viewArea = new Rect();
		int triggers=0;
		TextView label = getPageTextView(seq[0]);
		int offset = (int) label.getY();
		label.getLineBounds(linity[0], viewArea);
		int reading = viewArea.top + offset;
		int key = linity[0];
		while (true) {
			label.getLineBounds(key, viewArea);
			if (viewArea.bottom + offset - reading > pageHeight) {
				// A single line taller than the page would leave the page start unchanged, so the
				// next line is used to guarantee progress.
				if (linity[0] == key) {
					linity[0] = key + 1;
				}else{
					linity[0]=key;
				}
				triggers |= 1;
				return triggers;
			} else if (key < label.getLineCount() - 1) {
				key++;
			} else if (seq[0] + 1 < pageCache.rangeCount()) {
				seq[0]++;
				label = getPageTextView(seq[0]);
				offset = (int) label.getY();
				triggers |= 2;
				key = 0;
			} else {
				break;
			}
		}
		return 0;
	}

	/**
	 * Turns an absolute paragraph number into section and paragraph by subtracting earlier
	 * sections' sizes. Because getSectionCount returns 1, an in-range location gives section 0 and
	 * the location itself, e.g. 150 in a 200-paragraph section gives (0, 150).
	 */
	public void locateOffset(int location, int[] seq, int[] para1) {
		int i = 0;
		int remaining = location;
		while (i < getSectionCount()) {
			if (location <= getSection(i).count() - 1) {
				break;
			}
			remaining -= getSection(i).count();
			i++;
		}
		seq[0] = i;
		para1[0] = remaining;
	}

	public Segment findSegment(String ref) {
		return resolveSegment(ref, null, null);
	}

	// resolves a "file#id" reference to its segment
	public Segment resolveSegment(String ref, int[] seq, int[] para1) {
		Segment result = null;
		int chapter = -1, segment = -1;
		if (ref != null) {
			String token, prefix;
			StringTokenizer tokenizer = new StringTokenizer(ref, "#");
			if (tokenizer.countTokens() == 2) {
				prefix = tokenizer.nextToken();
				token = tokenizer.nextToken();				
				// Entry type 1 looks ".html" references up whole in htmlAnchors and others by file
				// then id; types 0 and 2 use only the file-then-id lookup; other types resolve
				// nothing.
				if (bookInfo.getEntryType() == 1) {
					if (prefix.toLowerCase(Locale.getDefault()).endsWith(".html")) {
						SegmentPosition range = htmlAnchors.get(ref);
						if (range != null) {
							chapter = range.chapter;
							segment = range.segment;
							result = chapters.get(chapter).segments.get(segment);
						}
					} else {
						Integer chunk = chapterIndexByName.get(prefix);
						chapter = chunk == null ? -1 : chunk.intValue();
						SegmentList chunks = chunk == null ? null : chapters.get(chapter);
						Integer d = chunks == null ? null : chunks.keyIndex.get(token);
						if (d != null) {
							segment = d.intValue();
							result = chunks.segments.get(segment);
						}
					}
				} else if (bookInfo.getEntryType() == 0
						|| bookInfo.getEntryType() == 2) {
					Integer chunk = chapterIndexByName.get(prefix);
					chapter = chunk == null ? -1 : chunk.intValue();
					SegmentList chunks = chunk == null ? null : chapters.get(chapter);
					Integer d = chunks == null ? null : chunks.keyIndex.get(token);
					if (d != null) {
						segment = d.intValue();
						result = chunks.segments.get(segment);
					}
				}
			}
			if (seq != null) {
				seq[0] = chapter;
			}
			if (para1 != null) {
				para1[0] = segment;
			}
		}
		return result;
	}

	/**
	 * After changing line spacing the position is saved first (from the top line when paging) and
	 * readState reset, so the next layout returns to the same paragraph; scrollType 1 marks the
	 * change.
	 */
	public void setLineSpacing(float spacing) {
		pageCache.setLineSpacing(spacing);
		readState = 0;
		saveReadingPosition();
		scrollType = 1;
	}

	public void setTextSize(int size) {
		pageCache.setTextSize(size);
		readState = 0;
		saveReadingPosition();
		scrollType = 1;
	}

	/**
	 * Unlike the size setters this keeps readState, so a paging state stays in force.
	 */
	public void setColors(int textColor, int backgroundColor) {
		pageCache.setTextColors(textColor, backgroundColor);
		backgroundView.setBackgroundColor(backgroundColor);
		saveReadingPosition();
		scrollType = 1;
	}

	/**
	 * Leaves highlightView set; removing a span not attached to the text has no effect, so
	 * repeated calls are harmless.
	 */
	public void clearHighlight() {
		if (highlightView != -1) {
			pageCache.getRange(highlightView).getSpannable()
					.removeSpan(highlightSpan);
			if (android.os.Build.VERSION.SDK_INT < 21) {
				pageCache.getRange(highlightView).getSpannable()
						.removeSpan(boldSpan);
			}
		}
	}

	/**
	 * Highlights the whole current paragraph from its start (row) to its end (column) in the
	 * Spannable of the view that holds it; row and column are filled by buildPageTextView, so the
	 * paragraph's view must have been built.
	 */
	public void applyHighlight() {
		Sentence para1 = getSection(pageIndex).getPhrase(paragraphIndex);
		Spannable source = pageCache.getRange(para1.position).getSpannable();
		source.setSpan(highlightSpan, para1.row, para1.column, 0);
		if (Build.VERSION.SDK_INT < 21) {
			source.setSpan(boldSpan, para1.row, para1.column, 0);
		}
		highlightParagraph = paragraphIndex;
		highlightView = para1.position;
	}

	/**
	 * start and end are relative to the paragraph: with row 120, start 5 and end 17 the span
	 * covers characters 125 to 137 of the view's text.
	 */
	public void highlightRange(int start, int end) {
		LookupTable section = getSection(pageIndex);
		Sentence para1 = section.getPhrase(paragraphIndex);
		Spannable source = pageCache.getRange(para1.position).getSpannable();
		source.setSpan(highlightSpan, para1.row + start, para1.row + end, 0);
		if (android.os.Build.VERSION.SDK_INT < 21) {
			source.setSpan(boldSpan, para1.row + start, para1.row + end, 0);
		}
		highlightParagraph = paragraphIndex;
		highlightView = para1.position;
	}

	/**
	 * Swaps in a new span instance and reapplies it to the current paragraph; presetHighlightColor
	 * only swaps the instance, leaving the text untouched until the next highlight.
	 */
	public void setHighlightColor(int color) {
		highlightSpan = new ForegroundColorSpan(color);
		applyHighlight();
	}

	public void presetHighlightColor(int color) {
		highlightSpan = new ForegroundColorSpan(color);
	}

	/**
	 * Classifies each code point: Hangul syllables and jamo as KOREA, ASCII letters as US, kana as
	 * JAPAN, CJK ideograph blocks as CHINA, anything else as ROOT, which inherits the previous
	 * class. It stops at the first switch between two classified scripts. Example: "Hello 세계"
	 * gives langSegment "Hello ", langLocale US, langLength 6 and true; text without a switch
	 * gives the whole text, its last script (or the default locale) and false.
	 */
	public boolean detectLanguageRun(String text) {
		String buffer = "";
		int len = text.length();
		java.util.Locale before = java.util.Locale.ROOT, after = java.util.Locale.ROOT;
		int i = 0;
		while (i < len) {
			int code = text.codePointAt(i);
			after = java.util.Locale.ROOT;
			if (code >= 0xac00 && code <= 0xd7af) {
				after = java.util.Locale.KOREA;
			} else if (code >= 'A' && code <= 'Z' || code >= 'a'
					&& code <= 'z') {
				after = java.util.Locale.US;
			}else if (code >= 0x1100 && code <= 0x11ff
					|| code >= 0x3130 && code <= 0x318f
					|| code >= 0xa960 && code <= 0xa97f
					|| code >= 0xd7b0 && code <= 0xd7ff) {
				after = java.util.Locale.KOREA;
			}else if (code >= 0x3040 && code <= 0x30ff || code>=0x31f0 && code <=0x31ff) {
				after = java.util.Locale.JAPAN;
			}else if (code>=0x2e80 && code<=0x2eff ||
					code>=0x4e00 && code<=0x9fff 
					|| code>=0x3400 && code<=0x4dbf
					|| code>=0xf900 && code<=0xfaff
					|| code>=0x20000 && code <=0x2a6df
					|| code>=0x2a700 && code<=0x2ceaf
					|| code>=0x2F800 && code<=0x2fa1f) {				
				after=java.util.Locale.CHINA;
			}
			if (!after.equals(before) && after != java.util.Locale.ROOT
					&& before != java.util.Locale.ROOT) {
				if (buffer.length() > 0) {
					langSegment = buffer;
					if (before == java.util.Locale.ROOT) {
						before = java.util.Locale.getDefault();
					}
					langLocale=before;					
					langLength=i;
					return true;
				}
			} else {
				buffer += text.charAt(i);
			}
			if (after == java.util.Locale.ROOT) {
				after = before;
			}
			before = after;
			i++;
		}
		langSegment = buffer;
		if (before == java.util.Locale.ROOT) {
			before = java.util.Locale.getDefault();
		}
		langLocale=before;
		langLength=i;
		return false;
	}

	final String sentenceEnds = ".!?";

	// split a string into runs, each in a single language
	public void splitSegments(String inputText) {
		String headingString = "";
		int len = inputText.length();
		java.util.Locale heading = java.util.Locale.ROOT, after = java.util.Locale.ROOT;
		segmentTexts = new ArrayList<String>();
		segmentLocales = new ArrayList<java.util.Locale>();
		int i = 0;
		for (; i < len;) {
			int code = inputText.codePointAt(i);
			after = java.util.Locale.ROOT;
			if (code >= 0xac00 && code <= 0xd7af) {
				after = java.util.Locale.KOREA;
			} else if (code >= 'A' && code <= 'Z' || code >= 'a'
					&& code <= 'z') {
				after = java.util.Locale.US;
			} else if (code >= 0x1100 && code <= 0x11ff
					|| code >= 0x3130 && code <= 0x318f
					|| code >= 0xa960 && code <= 0xa97f
					|| code >= 0xd7b0 && code <= 0xd7ff) {
				after = java.util.Locale.KOREA;
			} else if (code >= 0x3040 && code <= 0x30ff
					|| code >= 0x31f0 && code <= 0x31ff) {
				after = java.util.Locale.JAPAN;
			} else if (code>=0x2e80 && code<=0x2eff 
					||code>=0x4e00 && code<=0x9fff
					|| code>=0x3400 && code<=0x4dbf  
					|| code>=0xf900 && code<=0xfaff
					|| code>=0x20000 && code <=0x2a6df  
					|| code>=0x2a700 && code<=0x2ceaf 
					|| code>=0x2F800 && code<=0x2fa1f) {
				after = java.util.Locale.CHINA;
			}
			if (!after.equals(heading) && after != java.util.Locale.ROOT
					&& heading != java.util.Locale.ROOT) {
				if (headingString.length() > 0) {
					segmentTexts.add(headingString);
					if (heading == java.util.Locale.ROOT) {
						segmentLocales.add(java.util.Locale.getDefault());
					} else {
						segmentLocales.add(heading);
					}
				}
				headingString = "" + inputText.charAt(i);
			} else {
				headingString = headingString + inputText.charAt(i);
			}
			if (after == java.util.Locale.ROOT) {
				after = heading;
			}
			heading = after;
			i++;
		}
		segmentTexts.add(headingString);
		if (heading == java.util.Locale.ROOT) {
			segmentLocales.add(java.util.Locale.getDefault());
		} else {
			segmentLocales.add(heading);
		}
		segmentPointer=0;
		segmentCount=segmentTexts.size();
	}

	/**
	 * Returns SegmentList.computeOffset for the current segment minus that segment's clipBegin, or
	 * 0 with no chapters. The seek methods set segmentOffset = target - this value, so
	 * getChapterOffsetWithLine gives the target back: computeOffset 50000, clipBegin 2000, target
	 * 51500 give 48000 here, segmentOffset 3500, and 51500 from the next method.
	 */
	public int getChapterOffset() {
		int acc = 0;
		if (chapters.size() != 0) {
			SegmentList series = chapters.get(chapterIndex);
			acc = series.computeOffset(segmentIndex)- series.getSegment(segmentIndex).clipBegin;
		}
		return acc;
	}

	public int getChapterOffsetWithLine() {
		int result = 0;
		if (chapters.size() != 0) {
			SegmentList series = chapters.get(chapterIndex);
			result = series.computeOffset(segmentIndex)
					- series.getSegment(segmentIndex).clipBegin + segmentOffset;
		}
		return result;
	}
	
	public int getAudioPosition() {
		return pageView.getPosition();
	}

	public int getPageCacheCount() {
		return pageCache.rangeCount();
	}

	/**
	 * Needs bookInfo and handler, so it runs after openBook. The engine starts with the getRadius
	 * and getKoreanValue settings, and its return value is stored back with setRadius; rate,
	 * pitch, symbol mode and locale come from getPaddingLeft, getPaddingTop, getTextStyle and
	 * getLocale.
	 */
	public void initPageView() {
		pageView = new DtbSpeech(context, bookInfo.filePath, fontPaths, handler);
		settings.setRadius(pageView.initEngine(settings.getRadius(), settings.getKoreanValue()));
		pageView.setSpeechRate(settings.getPaddingLeft());
		pageView.setPitch(settings.getPaddingTop());
		pageView.setSymbolMode(settings.getTextStyle());
		pageView.setLocale(settings.getLocale());	
	}

	/**
	 * Releasing the SoundPool frees it for good, so playFlipSound cannot be used after this.
	 */
	public void stopSpeaking() {
		soundPool.release();
		pageView.release();
	}

	/**
	 * getPageForOffset gives the 1-based page containing the paragraph, which is also the 0-based
	 * index of the next page's start. Example: offsets [0, 40, 95] and paragraph 50 give page 2,
	 * so the jump goes to paragraph 95; on the last page (3) handler message 211 is sent instead.
	 */
	public void skipForwardPage() {
		int page = getPageForOffset(paragraphIndex);
		if (page == pageOffsets.size()) {
			handler.sendEmptyMessage(211);
		} else {
			short location = getPageOffset(page);
			int[] result = new int[1];
			int[] linity = new int[1];
			paragraphIndex = location;					
			locateOffset(paragraphIndex, result, linity);
			goToPosition(new Mark(result[0], linity[0], 0),3);
		}
	}

	/**
	 * Page number minus 2 is the 0-based index of the previous page: on page 3 with offsets [0,
	 * 40, 95] the jump goes to paragraph 40; on page 1 handler message 210 is sent.
	 */
	public void skipBackPage() {
		int page = getPageForOffset(paragraphIndex);
		if (page <= 1) {
			handler.sendEmptyMessage(210);
		} else {
			short location = getPageOffset(page - 2);
			int[] result = new int[1];
			int[] linity = new int[1];
			paragraphIndex = location;			
			locateOffset(paragraphIndex, result, linity);
			goToPosition(new Mark(result[0], linity[0],0),3);
		}
	}		
	
	/**
	 * The bitmap cache is moved to its next generation before the views are rebuilt at the new
	 * paragraph.
	 */
	public void jumpToOffset(int position) {
		int[] seq = new int[1];
		int[] linity = new int[1];
		locateOffset(position, seq, linity);
		Mark m = new Mark(seq[0],linity[0],0);
		bitmapCache.nextGeneration();
		goToPosition(m,1);
	}
	
	/**
	 * The key text is padded with '0' characters and cut to 16, e.g. "abc" becomes
	 * "abc0000000000000", giving a 16-byte AES key for single-byte characters. The IV is a new
	 * 16-byte array, and the Base64 text in encryptedText is decrypted with CBC and PKCS7 padding.
	 */
	public byte[] decryptKeyBlob()
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] result = null;
		String keystr = cipherKeys.keyText + "0000000000000000";
		keystr = keystr.substring(0, 16);
		SecretKeySpec keySpec = new SecretKeySpec(keystr.getBytes("UTF-8"),
				"AES");
		byte[] ivparam = new byte[16];
		IvParameterSpec ivSpec = new IvParameterSpec(ivparam);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] indata = Base64.decode(
				cipherKeys.encryptedText.getBytes("UTF-8"), Base64.DEFAULT);
		result = cipher.doFinal(indata);
		return result;
	}	

	/**
	 * Page 1 starts at paragraph 0; each page reference that resolves to a segment whose text is
	 * found in its section adds that paragraph index. References that fail to resolve add nothing,
	 * so there can be fewer pages than references. pageRefs and pageOffsets must exist before the
	 * call.
	 */
	public void buildPageOffsets() {
		int pages = pageRefs.size();
		pageOffsets.add((short) 0);
		for (int i = 0; i < pages; i++) {
			int[] seq = new int[1];
			int[] linity = new int[1];
			Segment segment = resolveSegment(pageRefs.get(i),seq, linity);
			if (segment != null) {
				LookupTable section = getSection(segment.getId());
				int location = section.indexOf(segment.getText()); // paragraph index in the section
				// a first marker at offset 0 is page 1 itself, not a second page there
				if (location != -1 && (location != 0 || pageOffsets.size() > 1)) {
					pageOffsets.add((short) location);
				}
			}
		}
		// Page numbering replaces percentages only when at least one page beyond the first was
		// found.
		if (pageOffsets.size() > 1) {
			paginated = true;
		}
	}

	/**
	 * Converts a clock value to milliseconds, trying unit suffixes in the order h, min, ms, s so
	 * that "ms" is not read as seconds. Examples: "npt=1.5h" gives 5400000, "2min" 120000, "250ms"
	 * 250, "3.2s" 3200, "01:02.5" 62500, "1:02:03.5" 3723500 and "7.25" 7250. Malformed numbers
	 * throw NumberFormatException.
	 */
	public int parseTimeString(String value) {
		int result = 0;
		if (value.startsWith("npt=")) {
			value = value.substring("npt=".length(), value.length());
		}
		int i = value.indexOf("h");
		if (i != -1) {
			result = (int) (Float.parseFloat(value.substring(0, i)) * 3600000f);
		} else {
			i = value.indexOf("min");
			if (i != -1) {
				result = (int) (Float.parseFloat(value.substring(0, i)) * 60000f);
			} else {
				i = value.indexOf("ms");
				if (i != -1) {
					result = Integer.parseInt(value.substring(0, i));
				} else {
					i = value.indexOf("s");
					if (i != -1) {
						result = (int) (Float.parseFloat(value.substring(0, i)) * 1000f);
					} else {
						String[] fields = value.split(":");
						switch (fields.length) {
						case 2:
							result = Integer.parseInt(fields[0]) * 60
									* 1000
									+ (int) (Float.parseFloat(fields[1]) * 1000f);
							break;
						case 3:
							result = Integer.parseInt(fields[0]) * 60
									* 60
									* 1000
									+ Integer.parseInt(fields[1]) * 60
									* 1000
									+ (int) (1000f * Float.parseFloat(fields[2]));
							break;
						default:
							// a bare number is a count of seconds
							result = (int) (Float.parseFloat(value) * 1000f);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * While paging, the paragraph is first taken from the top line. The message names the page
	 * when paginated, otherwise the percentage of paragraphs read, e.g. paragraph 100 of 400 gives
	 * 25; the book must have at least one paragraph for that division.
	 */
	public void updateProgressText() {
		int sum=getTotalCharCount();
		if (readState==1 || readState==2){
			int[] result=new int[1];
			int[] linity=new int[1];
			locateLine(viewIndex,lineIndex,result,linity);
			pageIndex=result[0];
			paragraphIndex=linity[0];
		}
		int count=getAbsoluteOffset(pageIndex,paragraphIndex);
		int percent;
		String label="";
		if (paginated) {			
			int mark = getPageForOffset(count);
			label = context.getResources().getString(Strings.dtbmanager_curpage,mark);
		} else {
			percent = count*100/sum;
			label = context.getResources().getString(Strings.dtbmanager_curpos,percent);
		}			
		pageView.queueSpeak(label);
	}
	

	/**
	 * The total is the last chapter's base offset plus the clipEnd of its last segment. Both times
	 * are split into hours, minutes and seconds, and the format is chosen by the largest non-zero
	 * unit: 3725000 ms uses the hours format (1, 2, 5), 65000 ms the minutes format (1, 5), 9000
	 * ms the seconds format.
	 */
	public void showTimeMessage(int index) {
		SegmentList node = chapters.get(chapters.size() - 1);
		Segment ps = node.getSegment(node.count()-1);
		int total = node.getBaseOffset() + ps.clipEnd;
		int scrap = index;
		int hours = scrap / (3600*1000);
		scrap = scrap % (3600*1000);
		int minutes = scrap / (60*1000);
		scrap = scrap % (60*1000);
		int secounds = scrap / (1000);
		String timeString = "";
		if (hours != 0) {
			timeString = context.getResources().getString(
					Strings.dtbmanager_timestr_hms,hours, minutes, secounds);
		} else if (minutes != 0) {
			timeString = context.getResources().getString(
					Strings.dtbmanager_timestr_ms,minutes, secounds);
		} else {
			timeString = context.getResources().getString(
					Strings.dtbmanager_timestr_s, secounds);
		}
		scrap=total;
		hours = scrap / (3600*1000);
		scrap = scrap % (3600*1000);
		minutes = scrap / (60*1000);
		scrap = scrap % (60*1000);
		secounds = scrap / (1000);
		String totalString="";
		if (hours != 0) {
			totalString = context.getResources().getString(
					Strings.dtbmanager_timestr_hms,hours, minutes, secounds);
		} else if (minutes != 0) {
			totalString = context.getResources().getString(
					Strings.dtbmanager_timestr_ms,minutes, secounds);
		} else {
			totalString = context.getResources().getString(
					Strings.dtbmanager_timestr_s, secounds);
		}		
		String label=context.getResources().getString(Strings.dtbmanager_time_message,timeString,totalString);
		pageView.queueSpeak(label);
	}		

	/**
	 * Paging moves only lineIndex, so the paragraph is recovered from the top line before it is
	 * stored with offset 0.
	 */
	public void saveReadingPosition() {
		if (readState==2||readState==1){
			int [] seq=new  int[1];
			int [] linity=new  int[1];
			locateLine(viewIndex,lineIndex,seq,linity);
			pageIndex=seq[0];
			paragraphIndex=linity[0];
		}
		bookInfo.setCurrentMark(pageIndex, paragraphIndex,0);
	}

	public void clearBitmapCache(){
		bitmapCache.clear();
	}

	
	/**
	 * Moves back from the current paragraph by the given percentage of all paragraphs, stopping at
	 * 0: with 1000 paragraphs, 10 percent and position 350 the target is 250.
	 */
	public void seekToPercent(int percent) {
		int total = getTotalCharCount();
		int offset = total * percent / 100;
		int mark=getAbsoluteOffset(pageIndex, paragraphIndex);
		mark-=offset;
		if (mark < 0) {
			mark = 0;
		}				
		int[] result = new int[1];
		int[] linity = new int[1];
		locateOffset(mark, result, linity);
		goToPosition(new Mark(result[0], linity[0],0), 3);
	}	

	/**
	 * Maps style flags to spans: alignment 1 centres, 2 aligns opposite, indent or a font name
	 * adds a 40-pixel leading margin, underline adds a bold StyleSpan, strike an italic one, and a
	 * scale other than 1 a RelativeSizeSpan. Exclusive-exclusive spans do not grow when text is
	 * later appended at their edges.
	 */
	public void applyStyle(SpannableStringBuilder dest, TextStyle style,
			int offset1, int offset2) {
		if (style.alignment == 1) {
			dest.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), offset1,
					offset2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (style.alignment == 2) {
			dest.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), offset1,
					offset2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (style.indent == 1 || style.fontName != null) {
			dest.setSpan(new LeadingMarginSpan.Standard(40, 40), offset1,
					offset2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (style.underline == 1) {
			dest.setSpan(new StyleSpan(Typeface.BOLD), offset1, offset2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (style.strike == 1) {
			dest.setSpan(new StyleSpan(Typeface.ITALIC), offset1, offset2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (style.scale != 1.0f) {
			dest.setSpan(new RelativeSizeSpan(style.scale), offset1, offset2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	public EntryList getStorage() {
		return storage;
	}

	public DtbSpeech getPageView() {
		return pageView;
	}

	/**
	 * Uses the first 16 bytes of key as the AES key and the rest of the decoded payload after its
	 * IV as ciphertext.
	 */
	public byte[] decryptAesCbc(String encoded, byte[] key)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		StringBuilder keyHex = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			keyHex.append(String.format("%02x ", key[i]));
		}
		SecretKeySpec keySpec = new SecretKeySpec(key, 0, 16, "AES");
		byte[] indata = Base64.decode(encoded, Base64.DEFAULT);
		// the first 16 bytes of the payload are the IV
		IvParameterSpec ivSpec = new IvParameterSpec(indata, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] result = cipher.doFinal(indata, 16, indata.length - 16);
		String outPath = bookInfo.filePath + "test.txt";
		FileOutputStream out = new FileOutputStream(outPath);
		out.write(result);
		out.close();
		return result;
	}

	/**
	 * key bytes are a PKCS#8 private key; any failure in parsing or decryption is logged and gives
	 * null, so callers must check the result.
	 */
	public byte[] decryptRsaKey(byte[] data, byte[] keyBytes) {
		byte[] result;
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			result = cipher.doFinal(data);
		} catch (Exception e) {
			Log.d("oauth", " decryptKey error " + e);
			result = null;
		}
		return result;
	}

	/**
	 * Decrypts a whole file in ECB mode; the key length must be a valid AES length or init throws
	 * InvalidKeyException.
	 */
	public byte[] decryptAesEcb(String fileName, byte[] key)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] result = null;
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		byte[] indata = readFileBytes(new File(fileName));
		result = cipher.doFinal(indata);
		return result;
	}

	/**
	 * Copies only the audio coordinates; the text position is not changed.
	 */
	public void restorePosition(Mark mark) {
		this.chapterIndex = mark.getChapterIndex();
		this.segmentIndex = mark.getSegmentIndex();
		this.segmentOffset = mark.getOffset();
	}

	public void restoreAudioPosition() {
		restorePosition(bookInfo.getFirstAudioMark());
	}

	/**
	 * Takes the paragraph from the top line while paging, registers it as a mark with offset 0,
	 * and returns whatever addMark returns.
	 */
	public int getCharOffset() {		
		int seq = pageIndex, linity = paragraphIndex;
		if (readState==1 || readState==2){
			int [] result=new int[1];
			int [] test=new int[1];
			locateLine(viewIndex,lineIndex,result,test);
			seq=result[0];
			linity=test[0];
		}
		return bookInfo.addMark(seq, linity,0);
	}

	/**
	 * Paginated: the bar runs over page numbers and the label reads e.g. "003 / 012" with a spoken
	 * "page" suffix, progress 25 percent. Otherwise it runs over paragraphs and shows a
	 * percentage; the book must have paragraphs for the division.
	 */
	public void initSeekBar(SeekBar seekBar,ProgressBarView progressBar, TextView progressText) {		
		if (paginated) {
			int total = pageOffsets.size();
			int mark = getPageForOffset(paragraphIndex);
			seekBar.setMax(total);
			seekBar.setProgress(mark);
			seekBar.incrementProgressBy(1);			
			String curString=String.format("%03d / %03d",mark,total);
			progressText.setText(curString);
			curString+=context.getResources().getString(Strings.common_page);
			progressText.setContentDescription(curString);
			progressBar.setPercent(100*mark/total);
		} else {			
			int total = getTotalCharCount();
			int mark = getAbsoluteOffset(pageIndex,paragraphIndex);
			seekBar.setMax(total);
			seekBar.setProgress(mark);
			int percent = 100 * mark / total;
			progressText.setText("" + percent + "%");
			progressBar.setPercent(percent);
		}
	}

	/**
	 * Reuses the bar's max set by initSeekBar as the total, so initSeekBar must run first; the
	 * page number is kept in currentProgress for playFlipSound.
	 */
	public void updateSeekBar(SeekBar seekBar, ProgressBarView progressBar, TextView progressText) {
		if (readState == 1 || readState == 2) {
			int[] seq = new int[1];
			int[] linity = new int[1];
			locateLine(viewIndex, lineIndex, seq, linity);
			pageIndex = seq[0];
			paragraphIndex = linity[0];
		}
		if (paginated) {
			int total = seekBar.getMax();
			int mark = getPageForOffset(paragraphIndex);
			currentProgress = mark;
			seekBar.setProgress(mark);
			String curString = String.format("%03d / %03d", mark, total);
			progressText.setText(curString);
			curString += context.getResources().getString(Strings.common_page);
			progressText.setContentDescription(curString);
			progressBar.setPercent(mark * 100 / total);
		} else {
			int total = seekBar.getMax();
			int mark = getAbsoluteOffset(pageIndex, paragraphIndex);
			seekBar.setProgress(mark);
			int percent = mark * 100 / total;
			progressText.setText("" + percent + "%");
			progressBar.setPercent(percent);
		}
	}
	
	/**
	 * Adds the sizes of earlier sections to the paragraph index; with one section it returns the
	 * paragraph itself.
	 */
	public int getAbsoluteOffset(int section, int para1) {
		int offset = 0;
		for (int i = 0; i < section; i++) {
			offset += getSection(i).count();
		}
		offset += para1;
		return offset;
	}

	/**
	 * Plays only when page effect is 1, a previous value is recorded and the page differs from it;
	 * the recorded value is updated on every call, so one page change sounds once.
	 */
	public void playFlipSound(){
		if (settings.getPageEffect() == 1) {
			if (lastProgress != -1 && currentProgress != lastProgress) {
				soundPool.play(flipSoundId,0.4f,0.4f, 0,0,1.0f);
			}
		}
		lastProgress = currentProgress;
	}
	
	/**
	 * Counts page starts at or below the offset, giving a 1-based page: with [0, 40, 95], offset
	 * 39 gives 1, 40 gives 2 and 200 gives 3. An empty list gives 1.
	 */
	public int getPageForOffset(int offset) {
		int result = 1, length = pageOffsets.size(), i = 1;
		while (i < length) {
			if (offset < pageOffsets.get(i)) {
				break;
			}
			i++;
		}
		result = i;
		return result;
	}

	public short getPageOffset(int pageNumber) {
		return pageOffsets.get(pageNumber);
	}

	public int getPageOffsetCount() {
		return pageOffsets.size();
	}

	public int getChapterCount() {
		return chapters.size();
	}

	public int getTotalCharCount() {
		int total = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			total += getSection(i).count();
		}
		return total;
	}

	/**
	 * Fixed at 1, so every loop over sections here covers only section 0.
	 */
	public int getSectionCount() {
		return 1;
	}	

	public LookupTable getSection(int index) {
		return sections.get(index);
	}

	/**
	 * Splits section 0 into pooled views of at least pageStride paragraphs, starting a new view at
	 * the first bold paragraph after each stride. Example: stride 30, 100 paragraphs, bold at 10,
	 * 45 and 80 give views [0..44], [45..79] and [80..99]; the bold at 10 is inside the first
	 * stride and ignored.
	 */
	public void attachView(Context context, LinearLayout panel) {
		this.pageCache.setContext(context);
		this.pageCache.setContainer(panel);
		int section=0;
		while (section<1){
			LookupTable currentSection=getSection(section);			
			int carryover = 0,count=currentSection.phrases.size();
			int i = pageStride;
			while (i + 1 < count) {
				Sentence sentence = currentSection.phrases.get(i);
				if (sentence.style.bold) {
					pageCache.addRange(section, carryover, i - 1);
					carryover = i;
					i += pageStride;
				}
				else{
					i++;
				}
			}
			pageCache.addRange(section, carryover, count - 1);
			section++;
		}
	}
	
	
	/**
	 * Views are built lazily on first use.
	 */
	public TextView getPageTextView(int seq) {
		TextView view =pageCache.getRange(seq).getView();
		if (view==null){
			view=buildPageTextView(seq);
		}
		return  view;
	}

	/**
	 * Concatenates paragraphs start..end into one text and records on each Sentence its view index
	 * (position), start offset (row) and end offset (column); highlighting, line lookup and
	 * locateLine all rely on these. Example: "Hi" first gives row 0, column 2 and the next start
	 * at 3; a following bold "There" gets a newline first, so row 4 and column 9.
	 */
	public TextView buildPageTextView(int position){
		LineRange pare=pageCache.getRange(position);
		int seq=pare.getSection();
		int start=pare.getParagraph();
		int end=pare.getEndParagraph();
		SpannableStringBuilder paginator=new SpannableStringBuilder();
		LookupTable reader=getSection(seq);
		int offset1=0;
		int para1=start;
		int i=0;
		BookImageGetter imageSeeker=new BookImageGetter(this);		
		int imageMode=settings.getShowImage();
		while (true){
			Sentence sentence=reader.phrases.get(para1);
			sentence.position=position;
			if (sentence.hasIndex()){
				sentence.row=offset1;
				// With images off an image entry takes one newline; with images on it takes
				// newline, rendered HTML and newline, counted as three characters, so the rendered
				// body is counted as one character.
				if (imageMode==0){
					paginator.append("\n");
					offset1++;
				}else{
					Spanned body=Html.fromHtml(sentence.label,imageSeeker,null);					
					paginator.append("\n");
					paginator.append(body);
					paginator.append("\n");				
					offset1+=3;
				}
				sentence.column=offset1;
			}else{
				// Separators are skipped for the first paragraph of the view: italic style adds a
				// space before it, bold a newline.
				if (sentence.style!=null && i!=0){
					if (sentence.style.italic){
						paginator.append(" ");
						offset1++;
					}
					if (sentence.style.bold){
						paginator.append("\n");
						offset1++;
					}
				}
				sentence.row=offset1;	
				sentence.column=offset1+sentence.text.length();		
				paginator.append(sentence.text);
				if (sentence.style!=null){
					applyStyle(paginator, sentence.style, sentence.row, sentence.column);				
				}
				paginator.append(" ");			
				offset1=sentence.column+1;
				// Extra parts are appended each followed by a space, and column moves to the end
				// of the last part, so a paragraph's span covers all its parts.
				if (sentence.parts!=null){
					for (int j=0;j<sentence.parts.size();j++){
						sentence.column=offset1+sentence.parts.get(j).length();
						paginator.append(sentence.parts.get(j));
						if (sentence.styles!=null){
							applyStyle(paginator,sentence.styles.get(j),offset1,sentence.column);
						}					
						paginator.append(" ");
						offset1=sentence.column+1;
					}
				}				
			}
			if (para1==end){
				// The Spannable is read back from the TextView after setText, so later span
				// changes act on the text actually shown. If the pool gives no view the result is
				// null.
				TextView pageArea=pageCache.obtainTextView(position);
				if (pageArea!=null){
					pageArea.setLineSpacing(0,settings.getLineSpacing());
					pageArea.setTextSize(settings.getFontSize());
					pageArea.setTextColor(settings.getSelectedColor());
					pageArea.setBackgroundColor(settings.getSelectedAltColor());
					pageArea.setText(paginator,TextView.BufferType.SPANNABLE);
					pare.setSpannable((Spannable)pageArea.getText());
					paginator.clear();
				}
				return pare.getView();
			}
			para1++;
			i++;
		}
	}	
	
	/**
	 * When the line's top is within two page heights of the container top, the previous view is
	 * prepended; scrollType 4 and its height in scrollAmount record how far the content below
	 * moved.
	 */
	public void adjustScrollUp(Rect viewArea, int offset) {
		if (viewArea.top + offset < pageHeight * 2) {
			int rtn = -1;
			if (viewIndex - 1 >= 0) {
				rtn = layoutPageView(pageIndex, viewIndex - 1);
			}
			if (rtn != -1) {
				scrollType=4;
				scrollAmount=rtn;
			}
		}
	}

	/**
	 * The container holds at most three views: the bottom one is dropped before one is inserted at
	 * the top. If the requested view is already attached, the nearest earlier unattached view is
	 * used instead, and -1 is returned when there is none. The view is measured at up to screen
	 * width with an unspecified height, and that height is returned.
	 */
	public int layoutPageView(int pageIndex1, int viewIndex1) {		
		if (pageContainer.getChildCount() >= 3) {
			pageContainer.removeViewAt(2);
		}
		TextView droplet = getPageTextView(viewIndex1);
		if (droplet.getParent() != null) {
			int offset = 1;
			while (true) {
				if (viewIndex1 - offset < 0) {
					droplet = null;
					break;
				}
				droplet = getPageTextView(viewIndex1 - offset);
				if (droplet.getParent() != null) {
					offset += 1;				
				} else {
					break;
				}
			}
			if (droplet != null) {
				pageContainer.addView(droplet, 0);
			} else {
				return -1;
			}
		} else {
			pageContainer.addView(droplet, 0);
		}
		int wSpec = View.MeasureSpec
				.makeMeasureSpec(ActivityReader.screenWidth, View.MeasureSpec.AT_MOST);
		droplet.measure(wSpec, 0);
		int ht=droplet.getMeasuredHeight();
		scrollView.measure(wSpec,0);
		scrollView.getMeasuredHeight();
		scrollView.getHeight();
		layoutDirty=true;		
		return ht;
	}
	
	/**
	 * Mirror of layoutPageView for the bottom: with three views the top one is removed and its
	 * height returned, otherwise -1. The requested view, or the nearest later unattached one, is
	 * appended; when none is left nothing is added.
	 */
	public int recycleTopView(int pageIndex, int viewIndex) {
		int rtn = -1;
		if (pageContainer.getChildCount() >= 3) {
			rtn = pageContainer.getChildAt(0).getHeight();
			pageContainer.removeViewAt(0);
		}
		TextView droplet = getPageTextView(viewIndex);
		if (droplet.getParent() != null) {
			TextView spot = null;
			int offset = 1;
			while (true) {
				if (viewIndex + offset > getPageCacheCount() - 1) {
					spot = null;
					break;
				}
				spot = getPageTextView(viewIndex + offset);
				if (spot.getParent() != null) {
					offset += 1;
				} else {
					break;
				}
			}
			if (spot != null) {
				pageContainer.addView(spot);
			}
		} else {
			pageContainer.addView(droplet);
		}
		layoutDirty=true;
		return rtn;
	}

	/**
	 * Seeks forward from the current chapter: chapters after it are skipped while their base
	 * offset is at or before the target, then the segment is chosen the same way inside the
	 * chapter. Example: bases 0, 60000 and 120000, chapter 0, target 90000 give chapter 1.
	 * chapterBound and boundsUp note that the last chapter or segment was reached.
	 */
	public int seekByTime(int target) {
		int boundsUp = 0;
		int chapterBound;
		// skip forward over chapters starting before the target
		int i = chapterIndex + 1;
		while (true) {
			if (i >= chapters.size()) {
				i = chapters.size() - 1;
				chapterBound = 1;
				break;
			}
			if (chapters.get(i).getBaseOffset() <= target) {
				i++;
				continue;
			}
			if (i != 0) {
				i--;
			}
			chapterBound = 0;
			break;
		}
		// skip over segments in partial chapter
		SegmentList node = chapters.get(i);
		int n = node.count();
		int pad = 0;
		while (true) {
			if (pad >= n) {
				boundsUp = 1;
				pad = n - 1;
				break;
			}
			if (node.computeOffset(pad) <= target) {
				pad++;
				continue;
			}
			if (pad != 0) {
				pad--;
			}
			break;
		}
		int pos=chapterIndex;
		int po=segmentIndex;
		int seg=segmentOffset;
		chapterIndex = i;
		segmentIndex = pad;
		segmentOffset=target-getChapterOffset();
		Segment segment = chapters.get(i).getSegment(pad);
		// past the end of the last segment: keep the old position
		if (chapterBound != 0 && boundsUp != 0 && segment.clipEnd <= segmentOffset) {
			chapterIndex = pos;
			segmentIndex = po;
			segmentOffset = seg;
			target = -1;
		} else {
			// Stops current playback before starting the found segment at the new offset.
			resetView();
			pageView.playSegment(segment, segmentOffset);
		}
		return target;
	}

	/**
	 * Only computes and stores the audio position; nothing is played.
	 */
	public void seekToTimeAndSave(int target) {
		locateTime(target);
		bookInfo.setCurrentAudioMark(chapterIndex,segmentIndex,segmentOffset);
	}

	/**
	 * Seeks backward, clamping negative targets to 0: from the current chapter it steps back while
	 * a chapter's base offset is at or after the target. Example: bases 0, 60000 and 120000,
	 * chapter 2, target 70000 give chapter 1. Inside it the last segment whose computed offset is
	 * not past the target is chosen, and playback restarts there.
	 */
	public int seekToTime(int target) {
		if (target < 0) {
			target = 0;
		}
		// skip over previous chapters
		int bos = 0;
		int i = chapterIndex;
		while (i > 0) {
			SegmentList node = chapters.get(i);
			if (node.getBaseOffset() < target) {
				break;
			}
			i--;
		}
		if (i > 0) {
			bos = i;
		}
		// skip over segments in partial chapter
		SegmentList node = chapters.get(bos);
		int n = node.count();
		i = 0;
		while (i < n) {
			if (node.computeOffset(i) > target) {
				break;
			}
			i++;
		}
		int sos;
		if (i > 0) {
			sos = i - 1;
		} else {
			sos = i;
		}
		chapterIndex = bos;
		segmentIndex = sos;
		segmentOffset = target - getChapterOffset();
		Segment segment = chapters.get(chapterIndex).getSegment(segmentIndex);
		resetView();
		pageView.playSegment(segment, segmentOffset);
		return target;
	}

	/**
	 * Truncates to whole seconds, e.g. 12345 to 12000, converts to chapter, segment and clip time,
	 * and returns addAudioMark's result.
	 */
	public int toPlaybackTime(int position) {
		int[] seq = new int[1];
		int[] linity = new int[1];
		int lineStep = (position / 1000) * 1000;
		findChapterForOffset(lineStep, seq, linity);
		int soff = chapters.get(seq[0]).getSegment(linity[0]).clipBegin;
		int offset = lineStep-chapters.get(seq[0]).computeOffset(linity[0]) + soff;
		return bookInfo.addAudioMark(seq[0], linity[0],
				offset);
	}

	/**
	 * Only the second segmentOffset assignment counts: position minus the segment's computed
	 * offset plus clipBegin, e.g. 51500 - 50000 + 2000 = 3500.
	 */
	public void locateTime(int position) {
		int[] seq = new int[1];
		int[] linity = new int[1];
		findChapterForOffset(position, seq, linity);
		int offset = chapters.get(seq[0]).computeOffset(linity[0]);
		segmentOffset = chapters.get(seq[0]).getSegment(linity[0]).clipEnd
				- (offset - position);
		chapterIndex = seq[0];
		segmentIndex = linity[0];
		int paOff = chapters.get(chapterIndex).getSegment(segmentIndex).clipBegin;
		segmentOffset = position
				- chapters.get(chapterIndex).computeOffset(segmentIndex)
				+ paOff;
	}

	/**
	 * Binary search for the chapter whose span runs from its base offset to its last segment's
	 * computed offset plus that clip's length; if none contains the target the last chapter is
	 * used. Inside it the segment is the one before the first whose computed offset exceeds the
	 * target: offsets 0, 4000 and 9000 with target 5000 give segment 1, and past all of them the
	 * last.
	 */
	public void findChapterForOffset(int target, int[] seq, int[] linity) {
		SegmentList node = null;
		int m;
		int start = 0;
		int end = getChapterCount() - 1;
		while (true) {
			if (end - start < 0) {
				m = -1;
				break;
			}
			m = (end - start) / 2 + start;
			node = chapters.get(m);
			int key = node.getBaseOffset();
			int n1 = node.count() - 1;
			Segment segment = node.getSegment(n1);
			int startTimPos = node.computeOffset(n1)
					+ (segment.clipEnd - segment.clipBegin);
			if (key <= target && target <= startTimPos) {
				break;
			}
			if (key > target) {
				end = m - 1;
			} else if (target > startTimPos) {
				start = m + 1;
			}
		}
		if (m == -1) {
			m = getChapterCount() - 1;
			node = chapters.get(m);
		}
		int n = node.count();
		int segmentPos = n - 1;
		for (int i = 0; i < n; i++) {	
			if (target < node.computeOffset(i)) {
				segmentPos = i;
				if (i != 0) {
					segmentPos = i - 1;
				}
				break;
			}	
		}
		seq[0] = m;
		linity[0] = segmentPos;
	}

	public void resetView() {
		pageView.stop();
	}

	public void stopPlayback() {
		pageView.stop();
	}
	
	public void setDelayMode(int index) {
		pageView.setDelayMode(index);
	}

	public void setPlayMode(int index) {
		pageView.setMode(index);
	}

	public void setAutoScroll(boolean state){
		autoScroll=state;
	}	

	public void setSettings(EnvSetting settings) {
		this.settings = settings;
	}
	
	/**
	 * Synchronized so scroll requests are handled one at a time; codes other than 1 and 2 are
	 * ignored.
	 */
	public synchronized void scrollByMode(int code) {
		switch (code) {
		case 1:
			scrollPageDown();
			break;
		case 2:
			scrollPageUp();
			break;
		}
	}

	/**
	 * Coming from a non-paging state, the view first scrolls to the reading paragraph so paging
	 * starts there. The line found by computeVisibleLines goes to the screen top; a second call
	 * finds where the following page would start, and the scroll view is sized to end just above
	 * that line so no line is cut at the bottom. If nothing follows, the height is a full
	 * pageHeight; at the end of the book the first call returns 0 and nothing moves.
	 */
	public void scrollPageDown() {
		Rect viewArea = new Rect();
		if (readState != 1 && readState != 2 && readState != 20 && readState != 21) {
			scrollToPosition(true);
		}
		readState=1;
		int offset=0;
		int[] seq=new int[1];
		int[] linity=new int[1];
		seq[0] = viewIndex;
		linity[0] = lineIndex;
		int down = computeVisibleLines(seq,linity);
		if ( down== 0) {
			return;
		} else {
			TextView label = null;
			if ((down & 2) != 0) {
				viewIndex = seq[0];
				label = getPageTextView(seq[0]);
			} else {
				label = getPageTextView(viewIndex);
			}
			offset = (int) label.getY();
			lineIndex = linity[0];
			label.getLineBounds(lineIndex, viewArea);
			scrollView.scrollTo(0, viewArea.top + offset);
			int delta=0;
			Rect sweep = new Rect();		
			if (computeVisibleLines(seq,linity)==0){
				delta=pageHeight;
			}else{
				TextView end = getPageTextView(seq[0]);				
				end.getLineBounds(linity[0], sweep);
				delta=(int) (sweep.top + end.getY());
				delta-=(offset+viewArea.top);
			}
			setScrollHeight(delta);					
			adjustScrollDown(viewArea, offset);
		}
	}

	/**
	 * Resizes the scroll view itself, so exactly the lines of one page are visible.
	 */
	public void setScrollHeight(int dist){
		ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
		lp.height = dist;
		scrollView.setLayoutParams(lp);					
	}
	
	/**
	 * Steps to the line above the current top (the previous view's last line at a view start),
	 * then climbs upward summing heights from that line's bottom. The last line that still fits
	 * becomes the new top; a line filling exactly pageHeight becomes the top itself. At the first
	 * line of the first view the screen snaps to the book start.
	 */
	public void scrollPageUp() {
		Rect viewArea = new Rect();
		if (readState != 1 && readState != 2 && readState != 20 && readState != 21) {
			scrollToPosition(true);
		}
		readState=2;
		TextView label;
		if (lineIndex == 0) {
			if (viewIndex == 0) {
				return;
			}
			label = getPageTextView(--viewIndex);
			lineIndex = label.getLineCount() - 1;
		} else {
			lineIndex--;
			label = getPageTextView(viewIndex);
		}
		int offset = (int) label.getY();
		label.getLineBounds(lineIndex, viewArea);
		readState = 2;
		int total = viewArea.bottom + offset;
		int next = lineIndex;
		int startView = viewIndex;
		int y = lineIndex;
		while (true) {
			label.getLineBounds(y, viewArea);
			int height = total - (viewArea.top + offset);
			if (height > pageHeight) {
				lineIndex = next;
				// A switch to an earlier view sets next to 0, so an overflow right after the
				// switch means the page starts on the first line of the view that was left, and
				// viewIndex goes back to it.
				if (next == 0) {
					viewIndex = startView;
					label = getPageTextView(viewIndex);
					offset = (int) label.getY();
				}
			} else if (height != pageHeight) {
				if (y <= 0) {
					startView = viewIndex;
					if (viewIndex - 1 >= 0) {
						label = getPageTextView(--viewIndex);
						offset = (int) label.getY();
						next = y;
						y = label.getLineCount() - 1;
						continue;
					}
					lineIndex = 0;
					label.getLineBounds(lineIndex, viewArea);
					scrollView.scrollTo(0, viewArea.top + offset);
					int[] hseq = { viewIndex };
					int[] hln = { lineIndex };
					computeVisibleLines(hseq, hln);
					label.getLineBounds(hln[0], viewArea);
					setScrollHeight(viewArea.top);
					break;
				}
				next = y--;
				continue;
			} else {
				lineIndex = y;
			}
			label.getLineBounds(lineIndex, viewArea);
			scrollView.scrollTo(0, viewArea.top + offset);
			setScrollHeight(total - (viewArea.top + offset));
			adjustScrollUp(viewArea, offset);
			break;
		}
	}

	// when the line nears the bottom, append the next page view and
	// compensate the scroll for the removed top view
	public void adjustScrollDown(Rect lineArea, int offset) {
		// With a removed top view of 1800 pixels, scrolling by -1800 keeps the same line at the
		// screen top after the content moved up.
		if ((lineArea.bottom) + offset + 2 * pageHeight > pageContainer
				.getBottom()) {
			int rtn = -1;
			if (viewIndex + 1 < pageCache.rangeCount()) {
				rtn = recycleTopView(pageIndex, viewIndex + 1);
			}
			if (rtn != -1) {
				scrollView.scrollBy(0, -rtn);
			}

		}
	}

	/**
	 * Rebuilds the views around the current paragraph, as after a layout change.
	 */
	public void refreshSelection() {
		Mark anchorMark=new Mark(pageIndex,paragraphIndex,0);
		goToPosition(anchorMark, 1);
	}

	/**
	 * The paragraph is found by matching the segment's text in the section named by its id; when
	 * no paragraph has that text nothing happens.
	 */
	public void goToSegment(Segment segment) {
		int id = segment.getId();
		LookupTable entry = getSection(id);
		int linity = entry.indexOf(segment.getText());
		if (linity != -1) {
			Mark mark = new Mark(id, linity, 0);
			goToPosition(mark,1);
		}
	}	

	/**
	 * Selects the view holding the current paragraph. With always false it returns without
	 * scrolling when the highlight's end still lies before the character shown at the bottom of
	 * the page that starts at anchorView and anchorLine, or when that bottom lies below the anchor
	 * view. Otherwise the line containing row + selectStart goes to the top, becomes the new
	 * anchor, and the scroll view is sized to the lines that fit.
	 */
	public void scrollToHighlight(boolean always) {
		Sentence unit = getSection(pageIndex).phrases
				.get(paragraphIndex);
		viewIndex = unit.position;
		TextView label = getPageTextView(viewIndex);
		Rect viewArea = new Rect();
		int floor = (int) label.getY();
		if (!always) {
			TextView anchor = getPageTextView(anchorView);
			anchor.getLineBounds(anchorLine, viewArea);
			int ceiling = (int) anchor.getY();
			int room = viewArea.top + pageHeight;
			if (anchorView!= viewIndex){
				room-=floor;
			}		
			int offset=label.getOffsetForPosition(0,room);
			if (offset != -1) {
				if (unit.row + this.selectEnd < offset
						|| room > anchor.getHeight()) {
					return;
				}
			}
		}
		int startTimPos = unit.row;
		int line = findLineAtOffset(label, startTimPos + selectStart);
		if (line != -1) {
			lineIndex = line;
			label.getLineBounds(lineIndex, viewArea);
			int top = floor + viewArea.top;
			anchorView=viewIndex;
			anchorLine=lineIndex;
			scrollView.scrollTo(0, top);
			int[] seq={viewIndex};
			int[] linity={lineIndex};
			if(computeVisibleLines(seq,linity)!=0){
				label.getLineBounds(linity[0], viewArea);
				int offset=(int) getPageTextView(seq[0]).getY()+viewArea.top;
				offset-=top;
				setScrollHeight(offset);
			}
		}
	}

	/**
	 * Like scrollToHighlight but for the paragraph's first line, using findLineForBlock. With
	 * always false it keeps the view when the paragraph ends before the character at the bottom of
	 * the current page, except for a paragraph at the very start of its view.
	 */
	public void scrollToPosition(boolean always) {
		Sentence unit = getSection(pageIndex).phrases.get(paragraphIndex);
		viewIndex = unit.position;
		Rect viewArea = new Rect();
		TextView label = getPageTextView(viewIndex);
		int floor = (int) label.getY();
		if (!always) {
			label.getLineBounds(lineIndex, viewArea);
			int offset = label.getOffsetForPosition(label.getWidth(), pageHeight + floor + viewArea.top);
			if (offset != -1 && unit.row != 0 && unit.column < offset) {
				return;
			}
		}
		int line = findLineForBlock(label, unit);
		if (line != -1) {
			lineIndex = line;
			label.getLineBounds(lineIndex, viewArea);
			int top = viewArea.top + floor;
			scrollView.scrollTo(0, top);
			int[] seq = {viewIndex};
			int[] linity = {lineIndex};
			if (computeVisibleLines(seq, linity) != 0) {
				label.getLineBounds(linity[0], viewArea);
				int pageTop = (int) getPageTextView(seq[0]).getY();
				setScrollHeight(viewArea.top + pageTop - top);
			}
		}
	}

	/**
	 * Finds the line holding the paragraph's end so views below are appended before the reading
	 * reaches them.
	 */
	public void scrollToSelectionEnd() {
		Sentence unit = getSection(pageIndex).getPhrase(paragraphIndex);
		Rect viewArea = new Rect();
		TextView label = getPageTextView(viewIndex);
		int offset = (int) label.getY();
		int line = this.findLineAtOffset(label, unit.column);
		if (line != -1) {
			label.getLineBounds(line, viewArea);
			adjustScrollDown(viewArea, offset);
		}
	}

	/**
	 * Uses the previous paragraph's first line with the current view's Y to decide whether an
	 * earlier view must be prepended for backward moves.
	 */
	public void scrollToPreviousParagraph() {
		LookupTable node = getSection(pageIndex);
		if (paragraphIndex > 0) {
			Sentence phrase = node.getPhrase(paragraphIndex - 1);
			Rect viewArea = new Rect();
			TextView label = getPageTextView(phrase.position);
			TextView mark = getPageTextView(viewIndex);
			int offset = (int) mark.getY();
			int startTimPos = findLineAtOffset(label, phrase.row);
			if (startTimPos != -1) {				
				label.getLineBounds(startTimPos, viewArea);
				adjustScrollUp(viewArea, offset);				
			}			
		}
	}

	/**
	 * paced replays the current segment from segmentOffset. Otherwise segments are skipped until
	 * audioIndex changes, crossing into later chapters, and playback starts at the new segment's
	 * clipBegin: with audioIndex 4, 4, 5 a move from segment 0 lands on segment 2. Past the last
	 * chapter handler message 300 is sent.
	 */
	public void moveNextSegment(boolean paced) {
		SegmentList node = chapters.get(chapterIndex);
		Segment segment = null;
		if (!paced) {
			int thres = node.getSegment(segmentIndex).audioIndex;
			do {
				int k1 = node.count() - 1;
				if (k1 > segmentIndex) {
					segmentIndex++;
				} else {
					int n1 = chapters.size() - 1;
					if (n1 <= chapterIndex) {
						handler.sendEmptyMessage(300);
						return;
					} else {
						chapterIndex++;
						node = chapters.get(chapterIndex);
						segmentIndex = 0;
					}
				}
			} while (thres == node.getSegment(segmentIndex).audioIndex);
			segment = node.getSegment(segmentIndex);
			segmentOffset = segment.clipBegin;
		} else {
			segment = node.getSegment(segmentIndex);
		}
		pageView.playSegment(segment, segmentOffset);
	}

	/**
	 * Zero or negative heights leave the previous limit in place.
	 */
	public void setMaxImageHeight(int height){
		if (height>0){
			maxImageHeight=height;
		}			
	}

	/**
	 * Speaks the next phrase of the current paragraph starting at startOffset. Phrase states 5 and
	 * 6 keep the offsets; other non-paging states reset them and rescroll; paging states and state
	 * 0 take the paragraph from the top line when autoScroll is on. An image entry is spoken
	 * whole.
	 */
	public void continueReading() {
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 5 && readState != 6) {
				startOffset = 0;
				endOffset = 0;
				if (autoScroll) {
					scrollToPosition(true);
				}
			}
		} else {
			int[] seq = new int[1];
			int[] position = new int[1];
			startOffset = 0;
			endOffset = 0;
			if (autoScroll) {
				locateLine(viewIndex, lineIndex, seq, position);
				pageIndex = seq[0];
				paragraphIndex = position[0];
				scrollToPosition(true);
			}
		}
		Sentence unit = getSection(pageIndex).getPhrase(paragraphIndex);
		String phrase = unit.getFullText();
		int start;
		int end;
		if (unit.hasIndex()) {
			startOffset = 0;
			end = unit.column - unit.row;
			endOffset = end;
			start = 0;
		} else {
			start = startOffset;
			Matcher matcher = Pattern.compile(sentenceStartPattern).matcher(phrase.substring(start));
			if (matcher.find()) {
				String segment = matcher.group();
				// When getKoreanValue is 1 the phrase is cut again where the script changes, and
				// langLocale is used to speak it.
				if (settings.getKoreanValue() == 1) {
					if (detectLanguageRun(segment)) {
						end = langLength + start;
					} else {
						end = segment.length() + start;
					}
				} else {
					end = segment.length() + start;
				}
			} else {
				end = start;
			}
			startOffset = start;
			endOffset = end;
			if (end == phrase.length()) {
				phrase = phrase.substring(start);
			} else {
				phrase = phrase.substring(start, end);
			}
		}
		readState = 5;
		String segment = phrase.trim();
		// A whitespace-only phrase is skipped by moving the start to its end and trying again.
		if (segment.length() == 0) {
			startOffset = endOffset;
			continueReading();
		} else {
			if (!unit.hasIndex() && autoScroll) {
				clearHighlight();
				highlightRange(start, end);
				selectStart = start;
				selectEnd = end;
				scrollToHighlight(true);
			}
			if (autoScroll) {
				scrollToSelectionEnd();
			}
			lastSpokenText = segment;
			speakIndex = 0;
			if (settings.getKoreanValue() == 1) {
				pageView.speakInLocale(segment, langLocale);
			} else {
				pageView.bufferText(segment);
			}
			// Resets lastProgress so the next playFlipSound only records the page.
			lastProgress = -1;
		}
	}

	/**
	 * Steps back one word. At the paragraph start it moves to the previous paragraph, placing both
	 * offsets on its last character index (column - row - 1); image entries are passed over by
	 * recursing with startOffset 0. The word is matched with wordEndPattern on the text up to
	 * index k inclusive, where k is one before startOffset when already moving by word and
	 * endOffset otherwise.
	 */
	public void moveBackSegment() {
		Sentence unit = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 7 && readState != 8) {
				startOffset = 0;
				endOffset = 0;
				scrollToPosition(true);
			}
		} else {
			int[] seq = new int[1];
			int[] position = new int[1];
			locateLine(viewIndex, lineIndex, seq, position);
			pageIndex = seq[0];
			paragraphIndex = position[0];
			startOffset = 0;
			endOffset = 0;
			scrollToPosition(true);
		}
		LookupTable entry = getSection(pageIndex);
		unit = entry.getPhrase(paragraphIndex);
		if (startOffset <= 0) {
			if (paragraphIndex > 0) {
				paragraphIndex--;
			} else {
				if (pageIndex <= 0) {
					handler.sendEmptyMessage(210);
					return;
				} else {
					pageIndex--;
					entry = getSection(pageIndex);
					paragraphIndex = entry.count() - 1;
				}
			}
			unit = entry.getPhrase(paragraphIndex);
			endOffset = unit.column - unit.row - 1;
			startOffset = unit.column - unit.row - 1;
			readState = 0;
			scrollToPosition(true);
		}
		if (unit.hasIndex()) {
			readState = 8;
			startOffset = 0;
			moveBackSegment();
		} else {
			String text = unit.getFullText();
			int k = 0;
			if (readState == 8 || readState == 7) {
				k = startOffset - 1;
			} else {
				k = endOffset;
			}
			Pattern pattern = Pattern.compile(wordEndPattern);
			Matcher matcher = pattern.matcher(text.substring(0, k + 1));
			String segment = null;
			if (matcher.find()) {
				segment = matcher.group();
				if (settings.getKoreanValue() == 1) {
					detectLanguageRun(segment);
				}
			}
			// An empty match moves the start back by one character and retries.
			if (segment.length() == 0) {
				readState = 8;
				startOffset=startOffset-1;
				moveBackSegment();
				return;
			}
			int i = k - segment.length() + 1;
			startOffset = i;
			endOffset = k;
			if (i == 0) {
				startOffset = 0;
				text = text.substring(0, k + 1);
			} else {
				text = text.substring(startOffset, k + 1);
			}
			readState = 8;
			segment = text.trim();
			if (segment.length() == 0) {
				moveBackSegment();
				return;
			}
			selectStart = i;
			scrollToHighlight(true);
			scrollToPreviousParagraph();
			clearHighlight();
			// The highlight ends at k + 1 because k is inclusive here.
			highlightRange(startOffset, k + 1);
			lastSpokenText = segment;
			speakIndex = 0;
			if (settings.getKoreanValue() == 1) {
				pageView.stop();
				pageView.speakInLocale(segment, langLocale);
			} else {
				pageView.speak(segment);
			}
		}
	}

	/**
	 * Steps forward one word, moving to the next paragraph once endOffset reaches its last
	 * character index; an image entry sets endOffset to its length and recurses, which moves past
	 * it. At the last paragraph of the last section handler message 211 is sent.
	 */
	public void moveForwardSegment() {
		Sentence unit = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 7 && readState != 8) {
				startOffset = 0;
				endOffset = 0;
				scrollToPosition(true);
			}
		} else {
			int[] seq = new int[1];
			int[] position = new int[1];
			locateLine(viewIndex, lineIndex, seq, position);
			pageIndex = seq[0];
			paragraphIndex = position[0];
			startOffset = 0;
			endOffset = 0;
			scrollToPosition(true);
		}
		LookupTable entry = getSection(pageIndex);
		unit = entry.getPhrase(paragraphIndex);
		if (unit.column - unit.row - 1 <= endOffset) {
			if (paragraphIndex < entry.count() - 1) {
				paragraphIndex++;
			} else {
				if (pageIndex >= this.getSectionCount() - 1) {
					handler.sendEmptyMessage(211);
					return;
				} else {
					pageIndex++;
					entry = this.getSection(pageIndex);
					paragraphIndex = 0;
				}
			}
			unit = entry.getPhrase(paragraphIndex);
			startOffset = 0;
			endOffset = 0;
			readState = 0;
			scrollToPosition(true);
		}
		if (unit.hasIndex()) {
			readState = 7;
			endOffset = unit.column - unit.row;
			moveForwardSegment();
		} else {
			String fullText = unit.getFullText();
			int k = fullText.length() - 1;
			int start = 0;
			// After a forward word endOffset is exclusive and is used as is; after a backward word
			// it is the last included index, so the next word starts one later.
			if (readState == 7) {
				start = endOffset;
			} else if (readState == 8) {
				start = endOffset + 1;
			} else {
				start = startOffset;
			}
			Pattern pattern = Pattern.compile(wordStartPattern);
			Matcher matcher = pattern.matcher(fullText.substring(start));
			String segment = null;
			if (matcher.find()) {
				segment = matcher.group();				
			}
			int last = start + segment.length();
			// An empty match advances one character and retries.
			if (segment.length() == 0) {
				readState = 7;
				endOffset++;
				moveForwardSegment();
				return;
			}
			startOffset = start;
			endOffset = last;
			if (last == fullText.length()) {
				fullText = fullText.substring(start);
			} else {
				fullText = fullText.substring(start, last);
			}			
			readState = 7;
			segment = fullText.trim();
			if (segment.length() == 0) {
				if (startOffset == endOffset) {
					endOffset++;
				}
				moveForwardSegment();
				return;
			}
			selectStart = start;
			scrollToHighlight(true);
			scrollToSelectionEnd();
			clearHighlight();
			highlightRange(start, last);
			lastSpokenText = segment;
			speakIndex = 0;
			if (settings.getKoreanValue() == 1) {
				pageView.stop();
				detectLanguageRun(segment);	
				pageView.speakInLocale(segment, langLocale);
			} else {
				pageView.speak(segment);
			}
		}
	}
	
	/**
	 * Moves forward by the phrase rule of sentenceStartPattern (state 5), not by wordStartPattern.
	 * When getKoreanValue is 1 the phrase is split into single-script runs and each run is spoken
	 * with its own locale.
	 */
	public void moveForwardWord() {
		Sentence unit = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 5 && readState != 6) {
				startOffset = 0;
				endOffset = 0;
				scrollToPosition(true);
			}
		} else {
			int[] seq = new int[1];
			int[] position = new int[1];
			locateLine(viewIndex, lineIndex, seq, position);
			pageIndex = seq[0];
			paragraphIndex = position[0];
			startOffset = 0;
			endOffset = 0;
			scrollToPosition(true);
		}
		LookupTable entry = getSection(pageIndex);
		unit = entry.getPhrase(paragraphIndex);
		if (unit.column - unit.row - 1 <= endOffset) {
			if (paragraphIndex < entry.count() - 1) {
				paragraphIndex++;
			} else {
				if (pageIndex >= this.getSectionCount() - 1) {
					handler.sendEmptyMessage(211);
					return;
				} else {
					pageIndex++;
					entry = this.getSection(pageIndex);
					paragraphIndex = 0;
				}
			}
			unit = entry.getPhrase(paragraphIndex);
			startOffset = 0;
			endOffset = 0;
			readState = 0;
			scrollToPosition(true);
		}
		String fullText = unit.getFullText();
		int k = fullText.length() - 1;
		int start = 0, end = 0;
		String segment;
		if (unit.hasIndex()) {
			startOffset = 0;
			end = unit.column - unit.row;
			endOffset = end;
		} else {
			if (readState == 5) {
				start = endOffset;
			} else {
				start = startOffset;
			}
			Pattern pattern = Pattern.compile(sentenceStartPattern);
			Matcher matcher = pattern.matcher(fullText.substring(start));
			end = (matcher.find() ? matcher.group() : null).length() + start;
			startOffset = start;
			endOffset = end;
			if (end == fullText.length()) {
				fullText = fullText.substring(start);
			} else {
				fullText = fullText.substring(start, end);
			}
		}
		readState = 5;
		segment = fullText.trim();
		if (segment.length() == 0) {
			moveForwardWord();
			return;
		}
		if (!unit.hasIndex()) {
			highlightRange(start, end);
			selectStart = start;
			scrollToHighlight(true);				
		}
		scrollToSelectionEnd();
		lastSpokenText = segment;
		speakIndex = 0;
		if (settings.getKoreanValue() == 1) {
			pageView.stop();
			splitSegments(segment);
			for (int x = 0; x < segmentCount; x++) {
				pageView.speakInLocale(segmentTexts.get(x),
						segmentLocales.get(x));
			}
		} else {
			pageView.speak(segment);
		}
	}

	/**
	 * Moves back by sentenceEndPattern in state 6. 0x00ffffff is a marker meaning "start from the
	 * end of the current paragraph" and is replaced by its last character index before use.
	 */
	public void moveBackWord() {
		Sentence unit = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 5 && readState != 6) {
				startOffset = 0x00ffffff;
				endOffset = startOffset;
			}
		} else {
			int[] seq = new int[1];
			int[] position = new int[1];
			locateLine(viewIndex, lineIndex, seq, position);
			pageIndex = seq[0];
			paragraphIndex = position[0];
			startOffset = 0x00ffffff;
			endOffset = startOffset;
		}
		LookupTable entry = getSection(pageIndex);
		unit = entry.getPhrase(paragraphIndex);
		if (startOffset == 0x00ffffff) {
			startOffset = unit.column - unit.row - 1;
			endOffset = unit.column - unit.row - 1;
		} else if (startOffset <= 0) {
			if (paragraphIndex > 0) {
				paragraphIndex--;
			} else {
				if (pageIndex <= 0) {
					handler.sendEmptyMessage(210);
					return;
				} else {
					pageIndex--;
					entry = getSection(pageIndex);
					paragraphIndex = entry.count() - 1;
				}
			}
			unit = entry.getPhrase(paragraphIndex);
			startOffset = unit.column - unit.row - 1;
			endOffset = unit.column - unit.row - 1;
			readState = 0;
			scrollToPosition(true);
		}
		String fullText = unit.getFullText();
		int start = 0, end = 0;
		String segment = null;
		if (unit.hasIndex()) {
			startOffset = 0;
			start = 0;
			endOffset = unit.column - unit.row;
			end = endOffset;
		} else {
			if (readState == 6) {
				end = startOffset - 1;
			} else {
				end = endOffset;
			}
			// The match runs on the text before end, so the phrase found ends just before that
			// index; startOffset is placed one past its computed start.
			Pattern pattern = Pattern.compile(sentenceEndPattern);
			Matcher matcher = pattern.matcher(fullText.substring(0, end));
			if (matcher.find()) {
				segment = matcher.group();
			}
			start = end - segment.length();
			startOffset = start + 1;
			endOffset = end;
			if (start == 0) {
				startOffset = 0;
				fullText = fullText.substring(0, end);
			} else {
				fullText = fullText.substring(startOffset, end);
			}
		}
		readState = 6;
		segment = fullText.trim();
		if (segment.length() == 0) {
			moveBackWord();
			return;
		}
		clearHighlight();
		if (!unit.hasIndex()) {
			highlightRange(startOffset, end + 1);
			selectStart = start;
			scrollToHighlight(true);
		}
		scrollToPreviousParagraph();
		lastSpokenText = segment;
		speakIndex = 0;
		if (settings.getKoreanValue() == 1) {
			pageView.stop();
			splitSegments(segment);
			for (int x = 0; x < segmentCount; x++) {
				pageView.speakInLocale(segmentTexts.get(x),
						segmentLocales.get(x));
			}
		} else {
			pageView.speak(segment);
		}
	}

	/**
	 * Moves to the next letter or digit, skipping punctuation and spaces. When none is left in the
	 * paragraph the start rests on the last index, and the recursive call then moves to the next
	 * paragraph.
	 */
	public void moveForwardCharacter() {
		Sentence unit = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 9 && readState != 10) {
				startOffset = 0;
				endOffset = 0;
				scrollToPosition(true);
			}
		} else {
			int seq[] = { 0 };
			int position[] = { -1 };
			locateLine(viewIndex, lineIndex, seq, position);
			pageIndex = seq[0];
			paragraphIndex = position[0];
			startOffset = 0;
			endOffset = 0;
			scrollToPosition(true);
		}
		LookupTable entry = getSection(pageIndex);
		unit = entry.getPhrase(paragraphIndex);
		if (unit.column - unit.row - 1 <= startOffset) {
			if (paragraphIndex < entry.count() - 1) {
				paragraphIndex++;
			} else {
				if (pageIndex >= getSectionCount() - 1) {
					handler.sendEmptyMessage(211);
					return;
				} else {
					pageIndex++;
					entry = getSection(pageIndex);
					paragraphIndex = 0;
				}
			}
			unit = entry.getPhrase(paragraphIndex);
			startOffset = 0;
			endOffset = 0;
			readState = 0;
			scrollToPosition(true);
		}
		if (unit.hasIndex()) {
			readState = 9;
			startOffset = unit.column - unit.row;
			moveForwardCharacter();
		} else {
			String fullText = unit.getFullText();
			int k = fullText.length() - 1;
			int start = 0;
			// Inside character mode the search begins one past the last spoken character; after
			// other moves it begins at startOffset itself.
			if (readState == 9 || readState == 10) {
				start = startOffset + 1;
			} else {
				start = startOffset;
			}
			int status = 0;
			while (true) {
				int tpe=Character.getType(fullText.charAt(start));
				if (tpe == Character.LETTER_NUMBER || tpe == Character.OTHER_LETTER
						|| tpe == Character.OTHER_NUMBER
						|| tpe == Character.DECIMAL_DIGIT_NUMBER
						|| tpe == Character.UPPERCASE_LETTER
						|| tpe == Character.LOWERCASE_LETTER) {
					status = 1;
					break;
				} else {
					if (start < k) {
						start++;
					} else {
						break;
					}
				}
			}
			startOffset = start;
			readState = 9;
			if (status == 0){
				moveForwardCharacter();
			}else{	
			String segment = "";
			segment = Character.toString(fullText.charAt(start));				
			if (settings.getKoreanValue() == 1) {
				detectLanguageRun(segment);
			}
			lastSpokenText = segment;
			speakIndex = 0;
			selectStart = start;
			scrollToHighlight(true);
			scrollToSelectionEnd();
			highlightRange(start, start + 1);
			if (settings.getKoreanValue() == 1) {
				pageView.stop();
				detectLanguageRun(segment);	
				pageView.speakInLocale(segment, langLocale);
			} else {
				pageView.speak(segment);
			}
			}
		}
	}

	/**
	 * Mirror of moveForwardCharacter; it starts from the paragraph's last index after other modes,
	 * and when no letter or digit lies before the position, startOffset becomes 0 and the
	 * recursive call moves to the previous paragraph.
	 */
	public void moveBackCharacter() {
		Sentence unit = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			if (readState != 9 && readState != 10) {
				startOffset = 0x00ffffff;
				endOffset = startOffset;
			}
		} else {
			int[] seq = new int[1];
			int[] position = new int[1];
			locateLine(viewIndex, lineIndex, seq, position);
			pageIndex = seq[0];
			paragraphIndex = position[0];
			startOffset = 0x00ffffff;
			endOffset = startOffset;
		}
		LookupTable entry = getSection(pageIndex);
		unit = entry.getPhrase(paragraphIndex);
		if (startOffset == 0x00ffffff) {
			startOffset = unit.column - unit.row - 1;
			endOffset = unit.column - unit.row - 1;
		} else if (startOffset <= 0) {
			if (paragraphIndex > 0) {
				paragraphIndex--;
			} else {
				if (pageIndex <= 0) {
					handler.sendEmptyMessage(210);
					return;
				} else {
					pageIndex--;
					entry = getSection(pageIndex);
					paragraphIndex = entry.count() - 1;
				}
			}
			unit = entry.getPhrase(paragraphIndex);
			startOffset = unit.column - unit.row - 1;
			endOffset = unit.column - unit.row - 1;
			readState = 0;
			scrollToPosition(true);
		}
		if (unit.hasIndex()) {
			readState = 10;
			startOffset = 0;
			moveBackCharacter();
		} else {
			String fullText = unit.getFullText();
			int start = 0;
			if (readState == 9 || readState == 10) {
				start = startOffset - 1;
			} else {
				start = startOffset;
			}
			int status = 0;
			while (true) {
				int tpe=Character.getType(fullText.charAt(start));
				if (tpe == Character.LETTER_NUMBER || tpe == Character.OTHER_LETTER
						|| tpe == Character.OTHER_NUMBER
						|| tpe == Character.DECIMAL_DIGIT_NUMBER
						|| tpe == Character.UPPERCASE_LETTER
						|| tpe == Character.LOWERCASE_LETTER) {
					status = 1;
					break;
				} else {
					if (start > 0) {
						start--;
					} else {
						break;
					}
				}
			}
			startOffset = start;
			readState = 10;
			if (status == 0){
				moveBackCharacter();
			}else{				
				selectStart = start;
				scrollToHighlight(true);
				scrollToPreviousParagraph();
				highlightRange(start, start + 1);
				String segment = "";				
				segment = Character.toString(fullText.charAt(start));			
				lastSpokenText = segment;
				speakIndex = 0;
				if (settings.getKoreanValue() == 1) {
					pageView.stop();
					detectLanguageRun(segment);	
					pageView.speakInLocale(segment, langLocale);
				} else {
					pageView.speak(segment);
				}
			}
		}
	}

	/**
	 * Outside paging states it advances one paragraph; in paging states it starts at the paragraph
	 * under the top line. Paragraphs whose segmentRef does not resolve are skipped by recursion,
	 * which then advances because readState is 3.
	 */
	public void moveForwardSentence() {
		Sentence row = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			LookupTable section = getSection(pageIndex);
			if (paragraphIndex < section.count() - 1) {
				paragraphIndex++;
			} else {
				if (pageIndex >= getSectionCount() - 1) {
					handler.sendEmptyMessage(211);
					return;
				} else {
					pageIndex++;
					section = getSection(pageIndex);
					paragraphIndex = 0;
				}
			}
			row = section.getPhrase(paragraphIndex);
		} else {
			int[] seq = new int[1];
			int[] linity = new int[1];
			locateLine(viewIndex, lineIndex, seq, linity);
			pageIndex = seq[0];
			paragraphIndex = linity[0];
			row = getSection(pageIndex).getPhrase(paragraphIndex);
		}
		Segment anchor = findSegment(row.segmentRef);
		readState = 3;
		if (anchor == null) {
			moveForwardSentence();
		} else {
			clearHighlight();
			applyHighlight();
			scrollToPosition(true);
			scrollToSelectionEnd();
			String segment = null;
			// When border is 0 and koreanValue is 1 the text goes to speech, split by script;
			// cachedText is built once as text followed by each part and a space. Otherwise the
			// paragraph is played with its audio segment.
			if (settings.border == 0 && settings.koreanValue == 1) {
				pageView.stop();
				if (row.parts != null) {
					if (row.cachedText == null) {
						row.cachedText = row.text;
						for (int i = 0; i < row.parts.size(); i++) {
							row.cachedText = row.cachedText + row.parts.get(i);
							row.cachedText = row.cachedText + " ";
						}
					}
					segment = row.cachedText;
				} else {
					segment = row.text;
				}
				splitSegments(segment);
				for (int x = 0; x < segmentCount; x++) {
					pageView.speakInLocale(segmentTexts.get(x),
							segmentLocales.get(x));
				}
			} else {
				pageView.playItem(row, anchor);
			}
		}
	}

	/**
	 * Adds the percentage of all paragraphs to the current one, stopping at the last: 1000
	 * paragraphs, 10 percent and position 950 give 999.
	 */
	public void seekForwardPercent(int percentage) {
		int i;
		int total = getTotalCharCount();
		int mark = total * percentage / 100;
		int original = getAbsoluteOffset(pageIndex, paragraphIndex);
		i = original + mark;
		if (i >= total) {
			i = total - 1;
		}
		int[] result = new int[1];
		int[] linity = new int[1];
		locateOffset(i, result, linity);
		goToPosition(new Mark(result[0], linity[0], 0), 3);
	}

	/**
	 * Mirror of moveForwardSentence: one paragraph back, state 4, handler message 210 at the book
	 * start.
	 */
	public void moveBackSentence() {
		Sentence row = null;
		if (readState != 1 && readState != 2 && readState != 0) {
			LookupTable section = getSection(pageIndex);
			if (paragraphIndex > 0) {
				paragraphIndex--;
			} else {
				if (pageIndex <= 0) {
					handler.sendEmptyMessage(210);
					return;
				} else {
					pageIndex--;
					section = getSection(pageIndex);
					paragraphIndex = section.count() - 1;
				}
			}
			row = section.getPhrase(paragraphIndex);
		} else {
			int[] seq = new int[1];
			int[] linity = new int[1];
			locateLine(viewIndex, lineIndex, seq, linity);
			pageIndex = seq[0];
			paragraphIndex = linity[0];
			row = getSection(pageIndex).getPhrase(paragraphIndex);
		}
		Segment anchor = findSegment(row.segmentRef);
		readState = 4;
		if (anchor == null) {
			moveBackSentence();
		} else {
			clearHighlight();
			applyHighlight();
			scrollToPosition(true);
			scrollToPreviousParagraph();
			String segment = null;
			if (settings.border == 0 && settings.koreanValue == 1) {
				pageView.stop();
				if (row.parts != null) {
					if (row.cachedText == null) {
						row.cachedText = row.text;
						for (int i = 0; i < row.parts.size(); i++) {
							row.cachedText = row.cachedText + row.parts.get(i);
							row.cachedText = row.cachedText + " ";
						}
					}
					segment = row.cachedText;
				} else {
					segment = row.text;
				}
				splitSegments(segment);
				for (int x = 0; x < segmentCount; x++) {
					pageView.speakInLocale(segmentTexts.get(x),
							segmentLocales.get(x));
				}
			} else {			
				pageView.playItem(row, anchor);
			}
		}
	}

	/**
	 * Speaks the current paragraph as the sentence moves do; if its reference does not resolve it
	 * falls back to moveForwardSentence.
	 */
	public void speakCurrentParagraph() {
		Sentence row = getSection(pageIndex).getPhrase(paragraphIndex);
		Segment anchor = findSegment(row.segmentRef);
		if (anchor == null) {
			moveForwardSentence();
		} else {			
			clearHighlight();
			applyHighlight();
			scrollToPosition(true);
			scrollToSelectionEnd();
			String segment = null;
			if (settings.border == 0 && settings.koreanValue == 1) {
				pageView.stop();
				if (row.parts != null) {
					if (row.cachedText == null) {
						row.cachedText = row.text;
						for (int i = 0; i < row.parts.size(); i++) {
							row.cachedText = row.cachedText + row.parts.get(i);
							row.cachedText = row.cachedText + " ";
						}
					}
					segment = row.cachedText;
				} else {
					segment = row.text;
				}
				splitSegments(segment);
				for (int x = 0; x < segmentCount; x++) {
					pageView.speakInLocale(segmentTexts.get(x),
							segmentLocales.get(x));
				}
			} else {
				pageView.playItem(row, anchor);
			}
		}
	}

	/**
	 * Runs a look-ahead cursor (the saved* fields) one phrase ahead of the display. The first
	 * call, while savedParagraph is -1, copies the current position; later calls first move the
	 * display to the phrase queued on the previous call and highlight it, then advance the cursor
	 * and queue the next phrase. The return value is the speech call's result, and true at the end
	 * of the book, after handler message 212.
	 */
	public boolean advanceToNextStop(){
		boolean rtn=true;
		if (savedParagraph==-1){			
			savedSection=pageIndex;
			savedParagraph=paragraphIndex;
			savedStart=startOffset;
			savedEnd=endOffset;
		}else{
			pageIndex=savedSection;			
			paragraphIndex=savedParagraph;
			startOffset=savedStart;
			endOffset=savedEnd;
			if (pendingRescroll && autoScroll){				
				clearHighlight();
				highlightRange(startOffset,endOffset);			
				selectStart=startOffset;
				selectEnd=endOffset;
				scrollToHighlight(false);			
				pendingRescroll=false;
			}			
			lastSpokenText=pendingText;
			speakIndex=0;			
		}
		LookupTable entry=getSection(savedSection);		
		Sentence unit=entry.getPhrase(savedParagraph);
		// A paragraph with row and column both 0 gets its column set to its text length, so the
		// end test below can move past it.
		if (unit.row==0 && unit.column==0){
			unit.column=unit.getFullText().length();
		}
		if (unit.column-unit.row-1<=savedEnd){
			if (savedParagraph<entry.count()-1){
				savedParagraph++;
			}else{
				if (savedSection>=getSectionCount()-1){				
					handler.sendEmptyMessage(212);
					return true;
				}else{
					savedSection++;
					entry=getSection(savedSection);
					savedParagraph=0;
				}
			}
			unit=entry.getPhrase(savedParagraph);
			if (unit.row==0&& unit.column==0){
				unit.column=unit.getFullText().length();
			}
			savedStart=0;
			savedEnd=0;
			readState=0;
		}
		String phrase=unit.getFullText();
		int textLen=phrase.length()-1;	
		int startPos=0,endPos=0;
		if (unit.hasIndex()){
			savedStart=0;
			savedEnd=unit.column-unit.row;
		}else{			
			// In phrase state the next phrase starts where the last one ended; after other moves
			// it starts at savedStart.
			if (readState==5){
				startPos=savedEnd;
				endPos=savedEnd;
			}else{
				startPos=savedStart;
				endPos=savedStart;
			}
			Pattern pattern = Pattern.compile(sentenceStartPattern);
			Matcher matcher = pattern.matcher(phrase.substring(startPos));			
			String segment=null;
			if (matcher.find()) {
				segment = matcher.group();
				if (settings.getKoreanValue() == 1) {
					boolean found = detectLanguageRun(segment);
					if(found){
						endPos=langLength+startPos;
					}
					else {
						endPos += segment.length();
					}
				} else {
					endPos += segment.length();
				}
			}
			savedStart=startPos;
			savedEnd=endPos;
			int s1=unit.column-unit.row;
			if (endPos==phrase.length()){
				phrase=phrase.substring(startPos);
			}else{
				phrase=phrase.substring(startPos,endPos);
			}
		}
		readState=5;
		phrase=phrase.trim();
		if (phrase.length()==0){
			advanceToNextStop();
			rtn=true;
		}else{
			if (!unit.hasIndex()){
				pendingRescroll=true;
			}
			if(autoScroll){
				scrollToSelectionEnd();
			}
			pendingText=phrase;
			if (settings.getKoreanValue() == 1) {				
				rtn=pageView.speakInLocale(phrase,langLocale);
			}else{
				rtn=pageView.bufferText(phrase);
			}
		}
		return rtn;
	}

	/**
	 * Not available in paragraph and paging states or before anything was spoken. For word and
	 * character states, text whose first run is not Korean is re-spoken per script; otherwise
	 * PhoneticConverter.transliterate is spoken with speakIndex, which then cycles 0, 1, 2 so
	 * repeated presses give different variants. Other states repeat the text as spoken.
	 */
	public void repeatLastSpoken() {
		if (readState==3||readState==4||readState == 1 || readState == 2 ||  lastSpokenText== null) {
			pageView.speak(context.getResources().getString(
					Strings.dtbmanager_notavailable));
		} else {
			if (readState == 7 || readState == 8 || readState == 9
					|| readState == 10) {
				if (settings.getKoreanValue() == 1) {
					splitSegments(lastSpokenText);
					if (!segmentLocales.get(0)
							.equals(java.util.Locale.KOREA)) {
						pageView.stop();
						for (int x = 0; x < segmentCount; x++) {
							pageView.speakInLocale(segmentTexts.get(x),
									segmentLocales.get(x));
						}
						return;
					}
				}
				segmentPointer = 0;
				segmentCount=0;
				String curText = null;
				curText = PhoneticConverter.transliterate(lastSpokenText,speakIndex);
				pageView.speak( curText);					
				speakIndex++;
				speakIndex = speakIndex % 3;
			} else {
				if (settings.getKoreanValue() == 1) {
					pageView.stop();
					splitSegments(lastSpokenText);
					for (int x = 0; x < segmentCount; x++) {
						pageView.speakInLocale(segmentTexts.get(x),
								segmentLocales.get(x));
					}
				} else {
					pageView.speak(lastSpokenText);
				}
			}
		}
	}

	public void clearLastSpoken() {
		lastSpokenText = null;
	}
	
	public void speakLastText() {
		if (lastSpokenText != null) {
			pageView.speak(lastSpokenText);
		}
	}	
	
	/**
	 * Maps a view line to the paragraph under it using the character offsets at the line's left
	 * and right edges. From the range's first paragraph it returns the first one that starts
	 * inside the line, the one before a paragraph starting after the line, or the first one
	 * reaching the line's start. Example: a line covering 100-140 with paragraphs at 0-60 and
	 * 61-120 gives the second.
	 */
	public void locateLine(int viewIndex, int lineIndex,int[] seq1,int[] line2){
		TextView droplet=getPageTextView(viewIndex);
		LineRange pare=pageCache.getRange(viewIndex);
		Rect viewArea=new Rect();
		droplet.getLineBounds(lineIndex,viewArea);
		int offset1,offset2;
		offset1=droplet.getOffsetForPosition(0,viewArea.centerY());
		offset2=droplet.getOffsetForPosition(droplet.getWidth(),viewArea.centerY());
		int seq,nowLin,linity;
		int offset;
		seq=pare.getSection();
		nowLin=pare.getParagraph();
		linity=nowLin;
		LookupTable node=getSection(seq);
		while (true){
			Sentence phrase=node.getPhrase(nowLin);
			int lin=phrase.row;
			offset=phrase.column;
			if (offset1<=lin&&lin<=offset2){
				linity=nowLin;
				break;
			}else if (offset2<=lin){
				if (nowLin!=0){
					nowLin--;
					linity=nowLin;
				}else{
					linity=nowLin;
				}
				break;
			}else{
				if (offset<offset1){
					nowLin++;
				}else{
					linity=nowLin;
					break;
				}
			}			
		}
		seq1[0]=seq;
		line2[0]=linity;
	}

	
	public void readBook() {
		goToPosition(bookInfo.getFirstMark(),1);
	}
	
	/**
	 * The parser is chosen by the entry file's suffix; an unknown suffix sends handler message 10
	 * and starts nothing. Loader threads are daemons, so they do not keep the process alive.
	 */
	public void openBook(Book node, Handler handler) {
		bookInfo=node;
		bookPath=this.bookInfo.filePath+this.bookInfo.entryPath;
		this.handler = handler;
		Thread t = null;
		if (bookInfo.entryPath.endsWith("ncc.html")) {
			NccParser parser = new NccParser(this);
			t = new Thread(parser);
		} else if (bookInfo.entryPath.endsWith(".opf")) {
			OpfParser parser = new OpfParser(this);
			t = new Thread(parser);
		} else if (bookInfo.entryPath.endsWith(".ppf")) {
			OpfLoader loader = new OpfLoader(this);
			t = new Thread(loader);
		} else {
			handler.sendEmptyMessage(10);
			return;
		}
		// Queued before the loader starts, so the progress dialog is up before any reply of the loader.
		handler.sendEmptyMessage(0);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Entry type 1 uses ChapterParser and types 0 and 2 ContentParser; other types send handler
	 * message 10.
	 */
	public void loadBody(Handler handler) {
		this.handler = handler;
		Thread t = null;
		if (bookInfo.getEntryType() == 1) {
			ChapterParser loader = new ChapterParser(this);
			t = new Thread(loader);
		} else if (bookInfo.getEntryType() == 0) {
			ContentParser loader = new ContentParser(this);
			t = new Thread(loader);
		} else if (bookInfo.getEntryType() == 2) {
			ContentParser loader = new ContentParser(this);
			t = new Thread(loader);
		} else {
			this.handler.sendEmptyMessage(10);
			return;
		}
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Entry type 1 uses SmilParser and types 0 and 2 SmilLoader; other types send message 10.
	 */
	public void loadIndex(Handler handler) {
		this.handler = handler;
		Thread t = null;
		if (bookInfo.getEntryType() == 1) {
			SmilParser loader = new SmilParser(this);
			t = new Thread(loader);
		} else if (bookInfo.getEntryType() == 0) {
			SmilLoader loader = new SmilLoader(this);
			t = new Thread(loader);
		} else if (bookInfo.getEntryType() == 2) {
			SmilLoader loader = new SmilLoader(this);
			t = new Thread(loader);
		} else {
			this.handler.sendEmptyMessage(10);
			return;
		}
		t.setDaemon(true);
		t.start();
	}

	/**
	 * storage is created once and reused across calls; unknown entry types send message 12.
	 */
	public void loadToc(Handler handler) {
		this.handler = handler;
		if (storage == null) {
			storage = new EntryList();
		}
		Thread t = null;
		if (bookInfo.getEntryType() == 1) {
			HeadingParser parser = new HeadingParser(this);
			t = new Thread(parser);
		} else if (bookInfo.getEntryType() == 0
				|| bookInfo.getEntryType() == 2) {
			NcxParser parser = new NcxParser(this);
			t = new Thread(parser);
		} else {
			handler.sendEmptyMessage(12);
			return;
		}
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Mode 21 searches forward, mode 20 backward, ignoring case. A fresh search starts in the
	 * paragraph under the top line; a repeated one continues after the last hit (forward) or
	 * before it (backward) in the same paragraph. Example: "The cat and the hat" searched for
	 * "the" hits 0-3, then forward in " cat and the hat" at 9, stored as 12-15.
	 */
	public void findNextString(String searchString, int mode) {
		int[] seq = new int[1];
		int[] position = new int[1];
		if (readState != 20 && readState != 21) {
			locateLine(viewIndex, lineIndex, seq, position);
			matchStart=0;
			matchEnd=0;
		}else{
			seq[0]=pageIndex;
			position[0]=paragraphIndex;
		}
		LookupTable node = getSection(seq[0]);
		Sentence phrase = node.getPhrase(position[0]);
		String segment = "";
		if (matchStart==0 && matchEnd==0){
			segment = phrase.getFullText();
		} else if (mode == 21) {
			segment = phrase.getFullText().substring(matchEnd);
		} else if (mode == 20) {
			segment = phrase.getFullText().substring(0, matchStart);
		}
		int start = -1;
		if (mode == 21) {
			while (true) {
				String m1=segment.toLowerCase(Locale.getDefault());
				String m2=searchString.toLowerCase(Locale.getDefault());
				start = m1.indexOf(m2);
				// A forward hit is found in the text after matchEnd, so matchEnd is added back to
				// get a paragraph offset.
				if (start != -1) {
					this.matchStart = start + matchEnd;
					this.matchEnd = this.matchStart + searchString.length();
					break;
				} else {
					if (position[0] < node.count() - 1) {
						position[0]++;
						phrase = node.getPhrase(position[0]);
					} else {
						// With nothing found up to the end of the book, it returns and leaves the
						// position and highlight unchanged.
						if (pageIndex >= this.getSectionCount() - 1) {
							return;
						}
						seq[0]++;
						node = this.getSection(seq[0]);
						position[0] = 0;
					}
					segment = phrase.getFullText();
					matchEnd = 0;
					matchStart = 0;				
				}
			}
		} else if (mode == 20) {
			while (true) {				
				String m1=segment.toLowerCase(Locale.getDefault());
				String m2=searchString.toLowerCase(Locale.getDefault());				
				start = m1.lastIndexOf(m2);
				if (start != -1) {
					this.matchStart = start;
					this.matchEnd = matchStart + searchString.length();
					break;
				}
				if (position[0] > 0) {
					position[0]--;
					phrase = node.getPhrase(position[0]);
				} else {
					if (pageIndex <= 0) {
						return;
					}
					seq[0] -= 1;
					node = this.getSection(seq[0]);
					position[0] = node.count() - 1;
				}
				segment = phrase.getFullText();				
				matchEnd = 0;
				matchStart = 0;
			}
		}		
		pageIndex = seq[0];
		paragraphIndex = position[0];
		Mark mark = new Mark(pageIndex,paragraphIndex, 0);
		this.selectStart = matchStart;
		// goToPosition resets readState to 0, so the search mode is stored after it, letting the
		// next call continue from the hit.
		goToPosition(mark, 2);
		clearHighlight();
		highlightRange(this.matchStart, this.matchEnd);	
		readState=mode;
	}	
	
	/**
	 * Shows a paragraph: the container is cleared and up to three views are attached around the
	 * view holding it. A paragraph not yet laid out (position -1) is found through the pool; if
	 * not found the container stays empty. At the last view the two before it are shown, at the
	 * first view the two after it.
	 */
	public void goToPosition(Mark mark, int type){		
		pageContainer.removeAllViews();
		pageIndex=mark.getSection();
		LookupTable node = getSection(pageIndex);
		paragraphIndex=mark.getSentence();
		int position=node.getPhrase(paragraphIndex).position;
		if (position==-1){
			position = pageCache.findRange(pageIndex, paragraphIndex);
			if (position == -1) {
				return;
			}
		}
		int recok=getPageCacheCount();
		if (position>0){
			recycleTopView(pageIndex,position-1);
		}
		recycleTopView(pageIndex,position);
		if (position+1<recok){
			recycleTopView(pageIndex,position+1);
		}
		if (position+1==recok && position>=2){
			layoutPageView(pageIndex,position-2);
		}
		if (position==0 && recok>=3){
			recycleTopView(pageIndex,position+2);
		}
		viewIndex=position;
		scrollType=type;
		readState=0;
	}   
	
	/**
	 * Fills in text and a label only for marks without a page label: the page number when
	 * paginated, otherwise the percentage of paragraphs, e.g. paragraph 50 of 200 gives "25".
	 */
	public void resolveBookmarks(Book node){
		Mark mark=null;
		int mSum = node.getMarkCount();
		int sum=getTotalCharCount();
		for (int i = 0; i < mSum; i++) {
			mark = node.getMark(i);
			if (mark.getPageLabel() == null) {
				int seq = mark.getSection();
				int linity = mark.getSentence();
				LookupTable section = getSection(seq);
				Sentence phrase = section.getPhrase(linity);
				mark.setText(phrase.text);
				String je = null;
				if (paginated) {
					int offset = getPageForOffset(linity);
					je = String.valueOf(offset);					
				} else {
					int absoluteOffset = getAbsoluteOffset(seq, linity);
					je = String.valueOf(absoluteOffset*100/sum);
				}
				mark.setPageLabel(je);
			}
		}
	}

	/**
	 * The time is the chapter time of the mark, as in getChapterOffsetWithLine, formatted as
	 * hours, minutes and seconds: 3723500 gives "01:02:03".
	 */
	public void resolveAudioBookmarks(Book node) {
		int mSum = node.getAudioMarkCount();
		for (int i = 0; i < mSum; i++) {
			Mark mark = node.getAudioMark(i);
			if (mark.getTimeLabel() == null) {
				int chapter = mark.getChapterIndex();
				int segment = mark.getSegmentIndex();
				SegmentList series = chapters.get(chapter);
				int time = series.computeOffset(segment) - series.getSegment(segment).clipBegin + mark.getOffset();
				mark.setTimeLabel(String.format("%02d:%02d:%02d", time / 3600000,
						time / 60000 % 60, time / 1000 % 60));
			}
		}
	}
}
