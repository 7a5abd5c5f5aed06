/*
 * Any message asks the controller to speak pendingText, but only for engine type 0; for other
 * engine types the message is dropped.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

class TtsStartHandler extends Handler {
    final DtbSpeech controller;

    TtsStartHandler(DtbSpeech ttsController) {
        this.controller = ttsController;
    }

    @Override
    public void handleMessage(Message message) {
        if (this.controller.engineType == 0) {
            this.controller.speak(this.controller.pendingText);
        }
    }
}
