/*
 * Turns gesture messages into library state. A one-finger gesture of type 1 clears pending.
 * Two-finger gestures 14 and 13 set pending and step the view mode forward or back through 0, 1
 * and 2, wrapping at each end. Two-finger gestures do nothing in edit mode.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class LibraryEventHandler extends Handler {
	
	final ActivityLibrary library;

	LibraryEventHandler(ActivityLibrary library) {
		this.library = library;
	}
	
	@Override
	public void handleMessage(Message msg) {
			
			GestureData event = (GestureData)msg.obj;
			if (event.fingerCount == 1) {
				switch (event.gestureType) {
					case 1:	
						library.pending = false;
						break;
				}
			} else if (event.fingerCount == 2) {
				// two-finger swipes cycle through the view modes
				if(library.editMode != 1){
					switch (event.gestureType) {
						case 14:
							library.pending = true;
							// The pre-increment writes viewMode before setViewMode runs, so 1
							// becomes 2, while 2 wraps to 0. Gesture 13 mirrors this with a
							// pre-decrement, and 0 wraps to 2.
							if (library.viewMode >= 2) {
								library.setViewMode(0);
							} else {	
								library.setViewMode(++library.viewMode);
							}
							break;
					
						case 13:
							library.pending = true;
							if (library.viewMode <= 0) {
								library.setViewMode(2);
							} else {
								library.setViewMode(--library.viewMode);
							}
							break;
					}			
				}
			}
	}
}
