package evderia.app.reader;

import android.view.ViewTreeObserver;

class DownloadScrollRestorer implements ViewTreeObserver.OnGlobalLayoutListener
{
    final ActivityDownload activity;

    DownloadScrollRestorer(ActivityDownload activity)
    {
        this.activity = activity;
    }

    public void onGlobalLayout()
    {
        // Runs on every global layout, but acts once: clearing the flag makes later layouts leave
        // the user's scroll position alone.
        if(this.activity.needsRefresh) {
            this.activity.listView.setSelectionFromTop(0, 0);
            this.activity.needsRefresh = false;
        }
    }
}
