/*
 * Handles AudioTrack position events: reaching the marker sends TTS_DONE_BUFFER and moves the
 * marker to the frames queued so far, while periodic updates postpone the stall check.
 */
package com.cylazo.diotts;

import android.media.AudioTrack;

class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener{

    @Override
    public void onMarkerReached(AudioTrack track) {
        if(PowerTTS_Java.m_myHandler != null){
            PowerTTS_Java.m_myHandler.sendEmptyMessage(PowerTTS_Java.TTS_DONE_BUFFER);
        }
        PowerTTS_Java.ttsAudioTrack.setNotificationMarkerPosition(PowerTTS_Java.m_totalmarkFrame);
        PowerTTS_Java.m_markFrame=PowerTTS_Java.m_totalmarkFrame;

    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {

        // Removing first leaves only one pending check, restarted 5 s out.
        PowerTTS_Java.ttsAudioTrackStopCheckHandler.removeMessages(0);
        PowerTTS_Java.ttsAudioTrackStopCheckHandler.sendEmptyMessageDelayed(0,5000);


    }
}
