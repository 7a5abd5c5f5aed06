/*
 * Mutable gesture record of type, finger count and event that TouchGestureDetector reuses for each
 * message it sends.
 */
package evderia.app.reader;

import android.view.MotionEvent;

class GestureData {

    final TouchGestureDetector owner;

    public int fingerCount;
    public MotionEvent event;

    public int gestureType;

    GestureData(TouchGestureDetector owner) {
        this.owner = owner;
    }
}
