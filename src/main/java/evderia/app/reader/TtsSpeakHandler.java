package evderia.app.reader;

import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

/**
 * Speaks only when the engine is idle. Otherwise it posts message 0 to speakHandler after 300 ms.
 */
class TtsSpeakHandler extends Handler {
    final DtbSpeech controller;

    TtsSpeakHandler(DtbSpeech ttsController) {
        this.controller = ttsController;
    }

    @Override
    public void handleMessage(Message message) {
        if (!this.controller.tts.isSpeaking()) {
            this.controller.tts.speak(this.controller.pendingText, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            this.controller.speakHandler.sendEmptyMessageDelayed(0, 300);
        }
    }
}
