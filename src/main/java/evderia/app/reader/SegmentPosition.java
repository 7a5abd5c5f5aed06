/*
 * A mutable pair of chapter and segment indexes, tied to the PageReader passed in as owner.
 */
package evderia.app.reader;

public class SegmentPosition
{
	final PageReader owner;
	public int chapter;
	public int segment;
	public SegmentPosition(PageReader o, int chapter, int segment) {
		
		this.owner = o;
		this.chapter = chapter;
		this.segment = segment;
	}
	
}
