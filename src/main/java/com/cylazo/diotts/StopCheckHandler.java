package com.cylazo.diotts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Runs every 5 s. If the playback head has not moved since the last run while queued frames are
 * still unplayed, the track is taken as stalled and replaced.
 */
class StopCheckHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {

        // This method reposts itself, so only one check is kept pending.
        PowerTTS_Java.ttsAudioTrackStopCheckHandler.removeMessages(0);


        int nowCheckFrame = PowerTTS_Java.ttsAudioTrack.getPlaybackHeadPosition(); //재생중인 프레임값 구하기
        // A head that has played every queued frame is idle, not stalled.
        if (PowerTTS_Java.m_stopCheckFrame == nowCheckFrame && nowCheckFrame < PowerTTS_Java.m_totalmarkFrame) {

            Log.d("buffer2", "ttsAudioTrackStopCheckHandler 멈춤! ");
            if (PowerTTS_Java.m_myHandler != null) {
                PowerTTS_Java.m_markFrame = 0;
                PowerTTS_Java.m_totalmarkFrame = 0;

                AudioTrack oldTrack = PowerTTS_Java.ttsAudioTrack;

                // 6400 bytes is 3200 frames, 0.2 s at 16000 Hz. The new track is published before
                // the old one is released, so writes after the swap go to it.
                PowerTTS_Java.ttsAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 6400, AudioTrack.MODE_STREAM);
                PowerTTS_Java.ttsAudioTrack.setPlaybackPositionUpdateListener(PowerTTS_Java.ttsAudioTrackPosListener);
                PowerTTS_Java.ttsAudioTrack.play();

                PowerTTS_Java.m_myHandler.sendEmptyMessage(PowerTTS_Java.TTS_DONE_BUFFER_RESTART);
                PowerTTS_Java.m_markFrame = 0;

                oldTrack.stop();
                oldTrack.flush();
                oldTrack.release();
            }
            if (PowerTTS_Java.ttsAudioTrack != null) {
                Log.d("buffer2", "tts restart!!play 멈춤" + PowerTTS_Java.ttsAudioTrack.getPlaybackHeadPosition());
                Log.d("buffer2", "tts restart!!mark 멈춤" + PowerTTS_Java.ttsAudioTrack.getNotificationMarkerPosition());
            }

        }
        PowerTTS_Java.m_stopCheckFrame = nowCheckFrame;

        PowerTTS_Java.ttsAudioTrackStopCheckHandler.sendEmptyMessageDelayed(0,5000);

    }
}
