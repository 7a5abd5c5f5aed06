/*
 * Passes each touch to the library's gestureHelper and returns false so the touched view still
 * handles it. With no helper it returns true, which consumes the touch.
 */
package evderia.app.reader;

import android.view.MotionEvent;
import android.view.View;

class LibraryTouchListener implements View.OnTouchListener {
	
	final ActivityLibrary library;
	
	LibraryTouchListener(ActivityLibrary library) {
		this.library = library;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (library.gestureHelper == null)
			return true;

		library.gestureHelper.handleTouch(event);
		return false;
	}
}
