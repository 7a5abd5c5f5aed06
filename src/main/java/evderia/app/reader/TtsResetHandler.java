/*
 * Clears controller.speaking for engine type 0. TtsProgressListener.onStart posts this 400 ms
 * after an utterance starts, and onDone then reads the flag.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class TtsResetHandler extends Handler {
    final DtbSpeech controller;

    TtsResetHandler(DtbSpeech ttsController) {
        this.controller = ttsController;
    }

    @Override
    public void handleMessage(Message message) {
        if (this.controller.engineType == 0) {
            this.controller.speaking = false;
        }
    }
}
