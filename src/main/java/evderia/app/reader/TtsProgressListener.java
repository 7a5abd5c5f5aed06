/*
 * Reacts to platform TTS utterance callbacks for the controller. On start it cancels the pending
 * retry and timeout messages, schedules the reset handler and reports 202. On done, engine type 0
 * reports a code chosen from the utterance id and the speaking state, while other types play the
 * synthesized file through the media player. An error on type 1 schedules a retry.
 */
package evderia.app.reader;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

class TtsProgressListener extends UtteranceProgressListener {
    final DtbSpeech controller;

    TtsProgressListener(DtbSpeech controller) {
        this.controller = controller;
    }

    @Override
    public void onStart(String utteranceId) {
        this.controller.retryHandler.removeMessages(0);
        this.controller.speechTimeoutHandler.removeMessages(1);
        // Message 2 goes to the reset handler 400 ms after the start.
        this.controller.resetHandler.sendEmptyMessageDelayed(2, 400);
        this.controller.progressListener.sendEmptyMessage(202);
    }

    @Override
    public void onError(String utteranceId) {
        if (this.controller.engineType == 1) {
            this.controller.retryHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    @Override
    public void onDone(String utteranceId) {
        if (this.controller.engineType == 0) {
            // Codes: the buffer utterance gives 204 unless timeoutActive; otherwise 201 if not
            // speaking or if pendingTextLength is at most 6, else 203. For example, speaking with
            // length 7 gives 203.
            if (utteranceId.equals("LuxDaisyTTSBuffer")) {
                if (!this.controller.timeoutActive) {
                    this.controller.progressListener.sendEmptyMessage(204);
                }
            } else if (!this.controller.speaking) {
                this.controller.progressListener.sendEmptyMessage(201);
            } else if (this.controller.pendingTextLength <= 6) {
                this.controller.progressListener.sendEmptyMessage(201);
            } else {
                this.controller.progressListener.sendEmptyMessage(203);
            }
        } else {
            // The utterance was synthesized to a file; play it back through the media player
            this.controller.mediaPlayer.reset();
            try {
                this.controller.mediaPlayer.setDataSource(this.controller.tempFilePath);
                this.controller.mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                Log.d("TTSS", "TTS Audio play state Error");
            } catch (Exception e2) {
                Log.d("TTSS", "TTS Audio play other exception ");
            }
            this.controller.mediaPlayer.start();
        }
    }
}
