/*
 * Ordered segments plus a string-to-index map. computeOffset derives absolute offsets for the
 * whole list from baseOffset, which must be set first.
 */
package evderia.app.reader;

import java.util.ArrayList;
import java.util.HashMap;

public class SegmentList {
	public HashMap<String,Integer> keyIndex = new HashMap<String,Integer>();
	public ArrayList<Segment> segments = new ArrayList<Segment>(); //세그먼트 리스트
	int baseOffset=-1;
	
	public int getBaseOffset(){
		return baseOffset;
	}
	
	public void setBaseOffset(int o){
		baseOffset = o;
	}
	
	
	public int count() {
		return segments.size();
	}
	
	public Segment getSegment(int i) {
		return segments.get(i);
	}
		
	public int computeOffset(int i){ //모든세그먼트(인덱스 0, 1, 2,  ..)들의 offset계산함
		if (baseOffset == -1) {
			return -1;
		}
		Segment lastSegment = segments.get(i);	
		if (lastSegment.offset == -1) {
			// The first request fills every offset in one pass, and later calls return the stored
			// values even if baseOffset changes. For example, base 100 with clips (0,5), (5,9),
			// (0,4) gives 100, 105, 109.
			int len = 0, count = 0;
			for (int j = 0; j < segments.size(); j++) {
				Segment ts = segments.get(j);
				ts.offset = baseOffset + count + len;
				if (ts.clipBegin == 0) {
					count += len;
				}
				len = ts.clipEnd;
			}
			return segments.get(i).offset;
		}
		return lastSegment.offset;
	}
}
