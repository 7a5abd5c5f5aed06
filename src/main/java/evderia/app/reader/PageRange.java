package evderia.app.reader;

public class PageRange
{
	final PageReader owner;
	public int start;
	public int end;
	public PageRange(PageReader o, int s, int e) {
		
		this.owner = o;
		this.start = s;
		this.end = e;
	}
	
}
