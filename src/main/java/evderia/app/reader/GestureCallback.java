/*
 * GestureDetector listener for TouchGestureDetector. It flags scrolls, so that GestureHandler
 * later classifies the movement as a swipe. Single taps are posted at once to the owner's callback
 * handler as message 0 with gestureData. Long press and show press do nothing.
 */
package evderia.app.reader;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureCallback implements GestureDetector.OnGestureListener {

    final TouchGestureDetector owner;

    GestureCallback(TouchGestureDetector owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        owner.scrolling = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        owner.gestureData.gestureType = 1; // 싱글 탭
        owner.gestureData.fingerCount = 1;
        // The shared gestureData object is sent, not a copy, so a later gesture overwrites the
        // fields the receiver reads.
        owner.gestureData.event = event;
        owner.callbackHandler.sendMessage(Message.obtain(owner.callbackHandler, 0, owner.gestureData));
        return true;
    }

}
