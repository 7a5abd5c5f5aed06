package evderia.app.reader;

import android.view.ViewTreeObserver;

class ReaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityReader reader;

    ReaderLayoutListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes are skipped while reader.reader is null.
        if (reader.reader == null) {
            return;
        }
        // Measured once. contentHeight holds the visible content height and is computed only while
        // it is 0 or less.
        if (reader.contentHeight <= 0 && reader.scrollView != null) {
            if (!reader.isSimpleMode) {
                // Normal mode subtracts the bottom bars and caps images at two thirds: 900
                // gives 600. Simple mode uses the full height and half.
                int menuHeight = reader.naviBottom
                        .getHeight()
                        + reader.bottomMenu
                        .getHeight();
                reader.contentHeight = reader.scrollView.getHeight()
                        - menuHeight;
                reader.reader.setMaxImageHeight((reader.contentHeight / 3) * 2);
                reader.reader.pageHeight = reader.contentHeight;
            } else {
                reader.contentHeight = reader.scrollView
                        .getHeight();
                reader.reader.setMaxImageHeight(reader.contentHeight / 2);
                reader.reader.pageHeight = reader.contentHeight;
            }
        }
        // Every layout pass releases the touch lock.
        if (reader.reader.layoutDirty) {
            reader.reader.layoutDirty = false;
        }
    }
}
