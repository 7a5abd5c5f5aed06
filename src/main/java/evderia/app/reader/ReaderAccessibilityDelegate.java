package evderia.app.reader;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class ReaderAccessibilityDelegate extends View.AccessibilityDelegate {
    final ActivityReader reader;

    ReaderAccessibilityDelegate(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Any child gaining accessibility focus restarts the speech idle timeout. The event is still
        // passed to the default handling.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            reader.reader.pageView.setTimeoutActive(true);
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
