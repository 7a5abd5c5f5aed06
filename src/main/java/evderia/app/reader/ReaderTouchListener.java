/*
 * Routes touches on the main content scroll view to gestureHelper and consumes them. Touches on
 * any other view return false so that normal handling continues.
 */
package evderia.app.reader;

import android.view.MotionEvent;
import android.view.View;

class ReaderTouchListener implements View.OnTouchListener {
    final ActivityReader reader;

    ReaderTouchListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.scroll_maincontents) {
            reader.gestureHelper.handleTouch(event);
            return true;
        }
        return false;
    }
}
