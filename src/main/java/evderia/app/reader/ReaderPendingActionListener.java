/*
 * Applies a scroll action deferred until layout. On each global layout pass it reads scrollType: 1
 * scrolls to position, 2 to the highlight, 3 to position and then speaks, and 4 scrolls by
 * scrollAmount. Callers set scrollType before layout; 0 or any other value does nothing.
 */
package evderia.app.reader;

import android.view.ViewTreeObserver;

class ReaderPendingActionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityReader reader;

    ReaderPendingActionListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onGlobalLayout() {
        // A layout pass can happen before the reader exists, so it returns early.
        if (reader.reader == null) return;
        // Runs the transition queued in scrollType once layout is done, then resets it to 0 so
        // it runs only once.
        switch (reader.reader.scrollType) {
            case 1:
                reader.reader.scrollToPosition(true);
                reader.reader.scrollType = 0;
                break;

            case 2:
                reader.reader.scrollToHighlight(true);
                reader.reader.scrollType = 0;
                break;

            case 3:
                // Scrolling comes before speaking so the paragraph is in place when speech starts.
                reader.reader.scrollToPosition(true);
                reader.reader
                        .speakCurrentParagraph();
                reader.reader.scrollType = 0;
                break;

            case 4:
                // scrollAmount is read at layout time, so it must be set along with type 4.
                reader.reader.scrollView.scrollBy(0, reader.reader.scrollAmount);
                reader.reader.scrollType = 0;
                break;

            default:
                break;
        }
    }
}
