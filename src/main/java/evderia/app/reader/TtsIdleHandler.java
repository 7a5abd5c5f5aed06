/*
 * Polls the platform TTS engine every 300 ms through timeoutHandler until it is idle. Then, for
 * engine type 0, it reports 205 and clears timeoutActive. Engine types 2 and above are ignored.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class TtsIdleHandler extends Handler {
    final DtbSpeech controller;

    TtsIdleHandler(DtbSpeech controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.controller.engineType >= 2) {
            return;
        }
        if (this.controller.tts == null || this.controller.tts.isSpeaking()) {
            this.controller.timeoutHandler.sendEmptyMessageDelayed(0, 300);
        } else if (this.controller.engineType == 0) {
            this.controller.progressListener.sendEmptyMessage(205);
            this.controller.timeoutActive = false;
        }
    }
}
