/*
 * Formatting attached to Sentence text. The copy constructor copies every field, and the copy
 * shares the same fontName string.
 */
package evderia.app.reader;

public class TextStyle {
	public boolean bold = false, italic = false;
	public byte alignment = 0;
	public byte indent = 0;
	public float scale = 1.0f;
	public byte underline = 0;
	public byte strike = 0;
	public String fontName;
	public int color = 0;
	
	public TextStyle() {
		
	}
	
	public TextStyle(TextStyle ts) {
		this.bold = ts.bold;
		this.italic = ts.italic;
		this.alignment = ts.alignment;
		this.indent = ts.indent;
		this.scale = ts.scale;
		this.underline = ts.underline;
		this.strike = ts.strike;
		this.fontName = ts.fontName;
		this.color = ts.color;
	}
}
