/*
 * Stops playback when the broadcast reports the headset as unplugged. It then restores the audio
 * or text play button according to readingUnit and sets playState to 4.
 */
package evderia.app.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

class ReaderHeadsetReceiver extends BroadcastReceiver {
    final ActivityReader reader;

    ReaderHeadsetReceiver(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audio = (AudioManager) reader
                .getSystemService(Context.AUDIO_SERVICE);
        audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
        // A missing state extra defaults to 0 and counts as unplugged. Any positive value counts
        // as plugged in and changes nothing.
        int bt = intent.getIntExtra("state", 0);

        // headset unplugged: pause playback
        boolean pluggedIn = bt > 0;
        if (!pluggedIn) {
            reader.reader.stopPlayback();
            if (reader.readingUnit == 2) reader.showPlayAudioButton(); else reader.showPlayButton();
            reader.playState = 4;
        }
    }
}
