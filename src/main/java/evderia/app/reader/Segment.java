package evderia.app.reader;

public class Segment {
	public int id;
	public String text;
	public int lineIndex;
	public int kind;
	public int spacing;
	public int offset=-1;

	public String getText() {
		return this.text;
	}
	
	public int getId() {
		return id;
	}
}
