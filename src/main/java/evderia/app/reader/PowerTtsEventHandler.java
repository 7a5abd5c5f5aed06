/*
 * Turns PowerTTS engine events into progress messages for the controller's handler. On TTS_DONE it
 * reports 201 unless the finished play was a queued buffer play. It then marks the engine ready,
 * which lets TtsPlayHandler stop retrying and play the next text. The three buffer events map to
 * 204, 206 and 207; other codes are ignored.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;

import com.cylazo.diotts.PowerTTS_Java;

class PowerTtsEventHandler extends Handler {
    final DtbSpeech controller;

    PowerTtsEventHandler(DtbSpeech controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PowerTTS_Java.TTS_DONE:
                if (!this.controller.queuedPlay && this.controller.progressListener != null) {
                    this.controller.progressListener.sendEmptyMessage(201);
                }
                this.controller.readyForNext = true;
                this.controller.queuedPlay = false;
                // An unload requested while speaking runs here, once the engine is done: stop,
                // unload, uninitialize, then null powerTts so TtsPlayHandler stops using it.
                if (this.controller.pendingUnload && this.controller.powerTts != null) {
                    this.controller.powerTts.PTTS_StopTTS();
                    this.controller.powerTts.PTTS_UnLoadEngine(0);
                    this.controller.powerTts.PTTS_UnInitialize();
                    this.controller.powerTts = null;
                    this.controller.pendingUnload = false;
                    return;
                }
                return;
            case PowerTTS_Java.TTS_DONE_BUFFER:
                this.controller.progressListener.sendEmptyMessage(204);
                return;
            case PowerTTS_Java.TTS_DONE_BUFFER_RESTART:
                this.controller.progressListener.sendEmptyMessage(206);
                return;
            case PowerTTS_Java.TTS_DONE_BUFFER_NODATA:
                this.controller.progressListener.sendEmptyMessage(207);
                return;
            default:
                return;
        }
    }
}
