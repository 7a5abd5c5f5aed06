/*
 * Plays controller.pendingText on the selected engine, retrying through retryHandler every 300 ms
 * while that engine is busy. Engine types 2 and above use PowerTTS and wait for readyForNext from
 * PowerTtsEventHandler. Type 0 speaks through the platform engine, and type 1 synthesizes to
 * tempFilePath for TtsProgressListener to play back.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

class TtsPlayHandler extends Handler {
    final DtbSpeech controller;

    TtsPlayHandler(DtbSpeech controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.controller.engineType >= 2) {
            if (this.controller.readyForNext && this.controller.powerTts != null) {
                // queuedBuffer is used up here: it becomes queuedPlay, which mutes this 202 start
                // message and the later 201 done message, and it is then cleared.
                this.controller.queuedPlay = this.controller.queuedBuffer;
                if (!this.controller.queuedPlay && this.controller.progressListener != null) {
                    this.controller.progressListener.sendEmptyMessage(202);
                }
                // Very short texts at speed setting 10 are played with a fixed speed tag
                if (this.controller.pendingText.length() <= 2 && this.controller.speedIndex == 10) {
                    this.controller.powerTts.PTTS_PlayTTS(this.controller.pendingText, "<speed=\"170\">", this.controller.voiceLanguage, this.controller.voiceVariant);
                } else {
                    this.controller.powerTts.PTTS_PlayTTS(this.controller.pendingText, "", this.controller.voiceLanguage, this.controller.voiceVariant);
                }
                // Stays false until TTS_DONE sets it again, so a second message retries instead of
                // overlapping playback.
                this.controller.readyForNext = false;
                this.controller.queuedBuffer = false;
            } else {
                this.controller.retryHandler.sendEmptyMessageDelayed(0, 300);
            }
        } else if (this.controller.tts.isSpeaking()) {
            this.controller.retryHandler.sendEmptyMessageDelayed(0, 300);
        } else if (this.controller.engineType == 0) {
            // Arms message 1 after 1000 ms; TtsProgressListener.onStart removes it once speech
            // begins.
            this.controller.speechTimeoutHandler.sendEmptyMessageDelayed(1, 1000);
            // QUEUE_FLUSH drops any queued speech.
            this.controller.tts.speak(this.controller.pendingText, TextToSpeech.QUEUE_FLUSH, this.controller.utteranceParams);
        } else {
            this.controller.tts.synthesizeToFile(this.controller.pendingText, this.controller.utteranceParams, this.controller.tempFilePath);
        }
    }
}
