/*
 * Pauses speech only when playState is 1 on any message: it stops playback, shows the play button
 * and sets playState to 5.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class ReaderCallPauseHandler extends Handler {
    final ActivityReader reader;

    ReaderCallPauseHandler(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void handleMessage(Message msg) {
        if (reader.playState == 1) {
            reader.reader.stopPlayback();
            reader.showPlayButton();
            reader.playState = 5;
        }
    }
}
