/*
 * Turns raw touch events into tap and swipe messages for a caller's Handler. handleTouch records
 * the down event, the up event of the tracked pointer and the most fingers seen. It also feeds
 * every event to a GestureDetector, whose GestureCallback posts taps at once and flags scrolls.
 * Each final finger-up schedules GestureHandler after tapDelayMs, and a new down cancels that, so
 * a swipe is classified only if no new touch starts within 200 ms. isTalkBackEnabled registers
 * AccessibilityCallback to keep talkBackActive current, and that flag changes how one-finger
 * swipes are counted.
 */
package evderia.app.reader;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

public class TouchGestureDetector {

    /**
     * Delay in milliseconds from the last finger up until GestureHandler classifies the gesture.
     */
    final int tapDelayMs = 200;

    /**
     * Minimum pixel movement along an axis, and also the minimum gap between the two axes, for a
     * swipe to get a direction.
     */
    final int minSwipeX = 50;
    final int minSwipeY = 50;

    /**
     * upEvent is copied only from events whose index-0 pointer has this id.
     */
    int activePointerId;

    MotionEvent downEvent;
    MotionEvent upEvent;

    Handler delayHandler;
    Handler callbackHandler;
    Context context;
    GestureDetector.OnGestureListener gestureCallback;
    GestureDetector gestureDetector;
    GestureData gestureData;

    AccessibilityManager.AccessibilityStateChangeListener accessibilityCallback;
    boolean listenerRegistered;
    boolean talkBackActive;
    boolean samsungTalkBackActive;

    boolean scrolling = false;

    int tapCount = 0;
    int swipeCount = 0;
    int flingCount = 0;
    int scrollCount = 0;
    /**
     * Highest pointer count seen since the last GestureHandler run, which resets it to 0.
     */
    int maxPointerCount = 0;
    long downTime = 0;
    long upTime = 0;

    @SuppressLint("NewApi")
    public TouchGestureDetector(Context context, Handler handler) {
        delayHandler = new GestureHandler(this);
        gestureCallback = new GestureCallback(this);
        accessibilityCallback = new AccessibilityCallback(this);
        callbackHandler = handler;
        this.context = context;
        gestureDetector = new GestureDetector(this.context, gestureCallback);
        gestureData = new GestureData(this);

        isTalkBackEnabled(); // 톡백 활성화 여부 확인
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                // obtain makes a copy, because the system may reuse the event object passed in.
                downEvent = MotionEvent.obtain(event);
                // A new touch within tapDelayMs cancels the pending classification of the previous
                // touch, so that touch sends no swipe message.
                delayHandler.removeMessages(0);
                downTime = event.getEventTime();
                break;

            // POINTER_UP still counts the lifting finger: with three fingers down, the first lift
            // reports 3, so maxPointerCount becomes 3.
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(0) == activePointerId)
                    upEvent = MotionEvent.obtain(event);
                if (maxPointerCount < event.getPointerCount())
                    maxPointerCount = event.getPointerCount();
                break;

            case MotionEvent.ACTION_UP:
                if (event.getPointerId(0) == activePointerId)
                    upEvent = MotionEvent.obtain(event);
                if (maxPointerCount < event.getPointerCount())
                    maxPointerCount = event.getPointerCount();
                upTime = event.getEventTime();
                // Only ACTION_UP, when the last finger leaves, schedules classification.
                delayHandler.sendEmptyMessageDelayed(0, tapDelayMs);
                break;
        }

        // Every event, including moves, reaches the GestureDetector after the bookkeeping above.
        gestureDetector.onTouchEvent(event);

    }

    @SuppressLint("NewApi")
    public boolean isTalkBackEnabled() {
        // Once registered, the listener keeps talkBackActive current, so the stored value is
        // returned without a new query.
        if (listenerRegistered)
            return talkBackActive;

        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (am == null)
            return false;

        // Registration is tried again on each call until it succeeds.
        if (am.addAccessibilityStateChangeListener(accessibilityCallback))
            listenerRegistered = true;

        try {
            // Only spoken-feedback services are checked. A match on either id string sets the
            // flags and ends the scan; with no match, talkBackActive keeps its earlier value.
            for (AccessibilityServiceInfo info : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)) {
                if (info.getId().contains("com.google.android.marvin.talkback")) {
                    talkBackActive = true;
                    break;
                }
                if (info.getId().contains("com.samsung.android.app.talkback")) {
                    talkBackActive = true;
                    samsungTalkBackActive = true;
                    break;
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            // A NullPointerException during the query counts as TalkBack being off.
            talkBackActive = false;
        }

        return talkBackActive;
    }

}
