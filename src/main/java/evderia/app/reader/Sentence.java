/*
 * One piece of text with optional extra parts; each part's style sits at the same index in styles.
 * getFullText joins the text and parts with spaces.
 */
package evderia.app.reader;

import java.util.ArrayList;

public class Sentence {
	public String text;
	public String segmentRef;
	public String label;
	public ArrayList<String> parts = null;
	public short startIndex = -1;
	public short endIndex = -1;
	public TextStyle style = null;
	public ArrayList<TextStyle> styles = null;
	public int column;
	public int row;
	public int position;
	
	
	public String cachedText = null;
	
	public Sentence(String text) {
		this.text = text;
		position = -1;
	}
	
	public String getFullText() {
		if ( parts == null ) return text;
		// Built once and then reused: addPart does not clear cachedText, so parts added later are
		// left out.
		if ( cachedText == null ) {
			cachedText = text;
			cachedText += " ";
			for ( int i = 0; i < parts.size(); i++ ) {
				cachedText += parts.get(i);
				cachedText += " ";
			}
		}
		return cachedText;
	}
	
	public void addPart(String part, TextStyle style) {
		if ( parts == null ) {
			parts = new ArrayList<String>();
		}
		if ( styles == null ) {
			styles = new ArrayList<TextStyle>();
		}
		parts.add(part);
		styles.add(style);
	}
	
	/**
	 * An endIndex of -1 means no index was assigned.
	 */
	public boolean hasIndex() {
		return ( endIndex != -1 );
	}
}
