/*
 * Runs once the tap delay after the last finger up has passed. If a scroll was seen, it classifies
 * the movement from downEvent to upEvent as a swipe type and posts gestureData to the callback
 * handler. In every case it resets the pointer count and the scroll flag for the next gesture.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class GestureHandler extends Handler {

    final TouchGestureDetector owner;

    GestureHandler(TouchGestureDetector owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.scrolling) {
            // Only the first pointer's positions are compared, truncated to whole pixels.
            int dx = (int) (owner.upEvent.getX(0) - owner.downEvent.getX(0));
            int dy = (int) (owner.upEvent.getY(0) - owner.downEvent.getY(0));
            int adx = Math.abs(dx);
            int ady = Math.abs(dy);
            int type = 10; // 방향 없음

            // Example: dx 80, dy 30 gives 14, since 30 is not over minSwipeY 50. dx 80, dy 70
            // gives 10, since |80-70| = 10 is not over 50. dx 60, dy 200 gives 12, since the gap
            // of 140 is over 50 and dy dominates.
            if (adx > owner.minSwipeX) {
                if (dx > 0)
                    type = 14; // 오른쪽
                if (dx < 0)
                    type = 13; // 왼쪽
            }

            if (ady > owner.minSwipeY) {
                if (type != 10) {
                    if (Math.abs(adx - ady) > owner.minSwipeX) {
                        if (ady > adx) {
                            if (dy > 0)
                                type = 12; // 아래
                            if (dy < 0)
                                type = 11; // 위
                        }
                    } else {
                        // 대각선에 가까우면 방향 없음
                        type = 10;
                    }
                } else {
                    if (ady > adx) {
                        if (dy > 0)
                            type = 12; // 아래
                        if (dy < 0)
                            type = 11; // 위
                    }
                }

            }

            owner.gestureData.gestureType = type;

            // 스와이프 할때 터치 포인터 갯수
            if(1 == owner.maxPointerCount && true == owner.talkBackActive){
                owner.gestureData.fingerCount = 2;
            } else {
                owner.gestureData.fingerCount = owner.maxPointerCount;
            }
            owner.gestureData.event = owner.upEvent;
            owner.callbackHandler.sendMessage(Message.obtain(owner.callbackHandler, 0, owner.gestureData));
        }

        owner.maxPointerCount = 0;
        owner.scrolling = false;
    }
}
