/*
 * Handles sleep timer expiry. In audio mode it saves the current position; otherwise it cancels
 * queued play messages and turns off delay mode. Either way it sets playState to 4, resets the
 * timer choice to 0 and shows a toast.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ReaderSleepTimerHandler extends Handler {
    final ActivityReader reader;

    ReaderSleepTimerHandler(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void handleMessage(Message msg) {
        if (reader.readingUnit == 2) {
            reader.reader.seekToTimeAndSave(
                    reader.currentPosition);
            reader.playState = 4;
            reader.reader.resetView();
            reader.showPlayAudioButton();
        } else {
            // Removing pending play messages stops ReaderNaviHandler from restarting speech after
            // this stop.
            reader.navHandler.removeMessages(
                    R.id.btn_reader_navi_play);
            reader.playState = 4;
            reader.reader
                    .setDelayMode(0);
            reader.reader.resetView();
            reader.showPlayButton();
        }
        // timerIndex 0 means no timer, as in ReaderTimerConfirmListener, so any later non-zero
        // choice counts as a change.
        reader.timerIndex = 0;
        reader.setTimerTextColor(false);
        Toast.makeText(
                reader,
                Strings.activity_reader_timer_expired,
                Toast.LENGTH_SHORT).show();
    }
}
