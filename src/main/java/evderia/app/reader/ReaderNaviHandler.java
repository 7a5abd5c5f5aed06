/*
 * Runs queued navigation messages, dispatching on msg.what. The next and previous button ids move
 * by the current readingUnit, and the play id restarts speech. Other ids are ignored.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class ReaderNaviHandler extends Handler {
    final ActivityReader reader;

    ReaderNaviHandler(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what carries a view id, so senders post the button id itself as the message code.
        if (msg.what == R.id.btn_reader_navi_next) {
            reader.moveNextByUnit(reader.readingUnit);
        } else if (msg.what == R.id.btn_reader_navi_prev) {
            reader.movePrevByUnit(reader.readingUnit);
        } else if (msg.what == R.id.btn_reader_navi_play) {
            // Play restarts speech from scratch in this order: timeout off, reset, start position
            // -1, resume pending, then start.
            reader.reader.pageView.setTimeoutActive(false);
            reader.reader.continueReading();
            reader.reader.savedParagraph = -1;
            reader.reader.pendingRescroll = true;
            reader.reader.advanceToNextStop();
        }
    }
}
