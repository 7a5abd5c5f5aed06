/*
 * One text segment with its audio clip bounds; offset stays -1 until SegmentList.computeOffset
 * fills it.
 */
package evderia.app.reader;

public class Segment {
	public int id;
	public String text;
	public int audioIndex;
	public int clipBegin;
	public int clipEnd;
	public int offset=-1;

	public String getText() {
		return this.text;
	}
	
	public int getId() {
		return id;
	}
}
