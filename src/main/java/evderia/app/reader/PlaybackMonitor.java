/*
 * Polls the speech object's MediaPlayer and schedules itself again through speech.monitorHandler.
 * In mode 1 it stops the clip near clipEnd, sends 200 to progressListener and prepares the player
 * again. In mode 2 it sends 302 every 500 ms. Once the player is not playing, nothing is scheduled
 * again, so polling stops.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

class PlaybackMonitor extends Handler{
	
	final DtbSpeech speech;
	
	PlaybackMonitor(DtbSpeech dtbspeech){
		super();
		speech = dtbspeech;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		if (speech.mediaPlayer != null) {
			if (speech.mediaPlayer.isPlaying()) {
				// The added 100 ms makes the clip end that much early: with clipEnd 5000, a
				// position of 4900 already stops it.
				int currentPosition = speech.mediaPlayer.getCurrentPosition() + 100;
				int clipEnd = speech.currentSegment.clipEnd;
				
				if (speech.playMode == 1) {
					if (currentPosition >= clipEnd) {
						speech.mediaPlayer.stop();
						speech.progressListener.sendEmptyMessage(200);
						try {
							speech.mediaPlayer.prepare();
						} catch (IllegalStateException e) {
							Log.d("TTSS", "Handler play state Error");
						}
						catch (IOException e) {
							Log.d("TTSS", "Handler play other exception ");
						}
					} else {
						// poll more often near the end of the clip
						if (clipEnd - currentPosition > 600) {
							speech.monitorHandler.sendEmptyMessageDelayed( 0, 500 );
						} else {
							speech.monitorHandler.sendEmptyMessage( 0 );
						}
					}
				} else if (speech.playMode == 2) {
					speech.monitorHandler.sendEmptyMessageDelayed( 0, 500 );
					speech.progressListener.sendEmptyMessage(302);
				}
			}
		}
	}
}
