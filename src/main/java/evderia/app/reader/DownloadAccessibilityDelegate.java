package evderia.app.reader;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class DownloadAccessibilityDelegate
    extends View.AccessibilityDelegate {
   
    final ActivityDownload activity;
    
    DownloadAccessibilityDelegate(ActivityDownload activity)
    {
        this.activity = activity;
    }

    /**
     * Does not call super, so the default node information for the host view is not filled in
     * here.
     */
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
    }
}
