/*
 * Handler that, whatever message it gets, moves accessibility focus to the activity's page number
 * view once after a page change.
 */
package evderia.app.reader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityEventHandler extends Handler {

    final ActivityDownload activity;

    AccessibilityEventHandler(ActivityDownload activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        if (activity.pageChanged && activity.pageNumView != null) {
            // Cleared so further messages send nothing until pageChanged is set again.
            activity.pageChanged = false;
            activity.pageNumView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

}
