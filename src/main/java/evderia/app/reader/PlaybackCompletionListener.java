/*
 * When the media player finishes, tells the controller's progress handler which kind of playback
 * ended by mapping playMode to a code. Mode 0 sends 201, 1 sends 200 and 2 sends 301; any other
 * mode sends nothing.
 */
package evderia.app.reader;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final DtbSpeech controller;

    PlaybackCompletionListener(DtbSpeech ttsController) {
        this.controller = ttsController;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.controller.playMode == 0) {
            this.controller.progressListener.sendEmptyMessage(201);
        } else if (this.controller.playMode == 1) {
            this.controller.progressListener.sendEmptyMessage(200);
        } else if (this.controller.playMode == 2) {
            this.controller.progressListener.sendEmptyMessage(301);
        }
    }
}
