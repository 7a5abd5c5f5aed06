package evderia.app.reader;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

class DownloadAccessibilityEventDelegate
    extends View.AccessibilityDelegate {
    
    final ActivityDownload activity;
    
    DownloadAccessibilityEventDelegate(ActivityDownload activity)
    {
        this.activity = activity;
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
            AccessibilityEvent event) 
    {
        // Each such request queues another message 0 one second later, so several events during
        // one page change queue several messages.
        if(this.activity.pageChanged) this.activity.messageHandler.sendEmptyMessageDelayed(0, 1000);
        // The event is still forwarded unchanged, whatever the flag says.
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
