package com.cylazo.diotts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bridges the native engine to one shared AudioTrack. All playback state is static, so every
 * instance drives the same track and the same counters.
 */
public class PowerTTS_Java {
    static { System.loadLibrary("pttsE-silwel"); }

    /**
     * Writers only push audio while this is false. It starts true, so nothing is written before
     * startAudioTrack.
     */
    public static volatile boolean m_isStop = true;
    public static ArrayList<short[]> arShortData = null;
    /** One writer thread takes the runs in the order they end, so they play in that order. */
    static final ExecutorService audioWriter = Executors.newSingleThreadExecutor();
    
    static Handler m_myHandler = null;
    /**
     * m_markFrame is the marker currently armed on the track; m_totalmarkFrame counts every frame
     * handed over for playback. When the two are equal, no data has arrived since the last marker.
     */
    public static int m_markFrame = 0;
    public static int m_totalmarkFrame = 0;
    public static int m_stopCheckFrame = 0;
    
    public static final int TTS_DONE = 999999;
    public static final int TTS_DONE_BUFFER = 9999991;
    public static final int TTS_DONE_BUFFER_RESTART = 9999992;
    public static final int TTS_DONE_BUFFER_NODATA = 9999993;
    
    public native int PTTS_Initialize();
    public native void PTTS_UnInitialize();
    public native int PTTS_LoadEngine(int iMemType, String ResPath, int iLangCharSet);
    public native void PTTS_UnLoadEngine(int iHandle);
    
    public native int PTTS_TextToFile(int iHandle, int iSRate, int iSVolume, int iSSpeed, int iTextMode, String InBuf, String OutBuf, String VoiceName, String MaleVoiceName);
    public native int PTTS_TextToBuffer(String InBuf, String VoiceName,int iSRate, int iSVolume, int iSSpeed);
    
    public native int PTTS_PlayTTS(String InBuf, String VoiceName,int iSRate, int iSVolume);
    public native int PTTS_StopTTS();
    public native int PTTS_PauseTTS();
    public native int PTTS_ResumeTTS();
    public native int PTTS_GetPlaybackStatus();
    
    public native int PTTS_SetOemKey(String OemKey);
    
    public native int PTTS_SetPinyinMode(int iMode);
    public native int PTTS_SetSpeed(int sSpeed);
    public native int PTTS_SetPitch(int MaxAmp);
    public native int PTTS_SetVolume(int iModLevel);
    public native int PTTS_SetReadingBracket(int iFlag);

    public static AudioTrack ttsAudioTrack	= null;
    static AudioTrack.OnPlaybackPositionUpdateListener  ttsAudioTrackPosListener        = new PlaybackPositionListener();
    /**
     * Handler() binds to the looper of the thread that first loads this class, so that thread
     * needs a Looper.
     */
    static Handler ttsAudioTrackStopCheckHandler = new StopCheckHandler();

    /** PowerTTS JNI 콜백함수
     *
     * @param iFrame frame count of piData
     * @param piData to short array
     * @param iTag 0 : data, 1 : end data, 2 : end
     */
    public static void JavaTTSCallBack(int iFrame, short[] piData, short iTag, int iInputLen, int iInputSyllcnt){
        // End of synthesis. If no marker is armed yet, the frames already played are added to the
        // total, then the marker and the 5 s stall check are armed. If the marker already equals
        // the total, nothing new was queued and TTS_DONE_BUFFER_NODATA is sent.
        if(iTag == 2) {
            arShortData = null;
            if (m_markFrame == 0) {
                m_totalmarkFrame += ttsAudioTrack.getPlaybackHeadPosition();//버퍼 초기화 후 데이터 재생이 시작됐을시 버퍼에 재생중인 잔여데이터 고려
                ttsAudioTrack.setNotificationMarkerPosition(m_totalmarkFrame);
                m_markFrame = m_totalmarkFrame;
                m_stopCheckFrame = 0;
                ttsAudioTrackStopCheckHandler.removeMessages(0);
                ttsAudioTrackStopCheckHandler.sendEmptyMessageDelayed(0,5000);
            } else if (m_markFrame == m_totalmarkFrame) {
                if (m_myHandler != null) {
                    m_myHandler.sendEmptyMessage(TTS_DONE_BUFFER_NODATA);
                }
            }
        } else {
            // Tag 0 chunks are only collected. Tag 1 closes the run and hands it to the writer
            // thread. The output is mono 16-bit, so one short is one frame.
            if(iTag == 0){
                m_totalmarkFrame +=iFrame;
                if( arShortData == null) {
                    arShortData = new ArrayList<short[]>();
                }
                arShortData.add(piData);
            } else if(iTag == 1){
                m_totalmarkFrame += iFrame;
                if(arShortData == null ){

                    audioWriter.execute(new ShortBufferTask( piData,iFrame));

                }else{
                    arShortData.add(piData);
                    audioWriter.execute(new ListWriteTask(arShortData));
                    // The task now owns this list, so the next chunk starts a fresh one.
                    arShortData = null;
                }

            }
        }
    }

    public static void PlayDoneCallBack() {
        if (m_myHandler != null) {
            m_myHandler.sendEmptyMessage(TTS_DONE);
        }
    }



    public PowerTTS_Java(){};

    public PowerTTS_Java(Handler myHandler){
          m_markFrame = 0;
          m_totalmarkFrame = 0 ;

        m_myHandler = myHandler;
        // 16000 Hz mono 16-bit with a 32000-byte buffer gives 16000 frames, one second of audio.
        ttsAudioTrack	= new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 32000, AudioTrack.MODE_STREAM);
        ttsAudioTrack.setPlaybackPositionUpdateListener(    ttsAudioTrackPosListener    );
        ttsAudioTrack.play();
        
    };

    public void startAudioTrack() {
        m_isStop = false;
    }

    /**
     * m_isStop is set first, so the writer loops end before stop and flush drop queued audio. The
     * counters reset so the next marker counts from zero. play() leaves the track ready for the
     * next writes.
     */
    public void stopAudioTrack() {
            m_isStop = true;
            ttsAudioTrack.stop();
            ttsAudioTrack.flush();
            ttsAudioTrackStopCheckHandler.removeMessages(0);


            m_markFrame = 0;
            m_totalmarkFrame = 0;

        ttsAudioTrack.play();
    }

    public void unloadAudioTrack() {
        ttsAudioTrackStopCheckHandler.removeMessages(0);
        m_isStop = true;
        ttsAudioTrack.stop();
        ttsAudioTrack.flush();
        ttsAudioTrack.release();
    }

    /**
     * Both writers are static synchronized, so they never write at the same time. The counts are
     * in shorts.
     */
    public static synchronized void writeAudio(ArrayList<short[]> piData) {
        int iTotalWritten = 0;
        int iNumShorts = 0;
        int iWriteSize = 0;
        short[] pData = null;
        
        for( int i=0; i<piData.size(); ++i ) {
            if( !m_isStop )	{
                iTotalWritten = 0;
                iNumShorts = piData.get(i).length;
                pData = piData.get(i);
                iWriteSize = iNumShorts;
                // write() can accept fewer shorts than asked. The rest is copied and retried until
                // everything is written or m_isStop is set. Calling play() on each round restarts
                // a track stopped in the meantime.
                do {
                    ttsAudioTrack.play();
                    int iWritten = ttsAudioTrack.write(pData, 0, iWriteSize);
                    // A negative result is an error code (a released track), not a count.
                    if( iWritten < 0 )
                        break;
                    iTotalWritten += iWritten;
                    if( iTotalWritten < iNumShorts){
                        if( m_isStop )
                            break;
                        pData = Arrays.copyOfRange(piData.get(i), iTotalWritten, iNumShorts);
                        iWriteSize = iNumShorts - iTotalWritten;
                    }
                } while ( iTotalWritten < iNumShorts);
            }
        }
    }

    public static synchronized void writeAudio(short[] piData, int iNumShorts) {
        int iTotalWritten = 0;
        // write sample to audiotrack
        if( !m_isStop )	{
            short[] pData = piData;
            int iWriteSize = iNumShorts;
            do {
                ttsAudioTrack.play();
                int iWritten = ttsAudioTrack.write(pData, 0, iWriteSize);
                if( iWritten < 0 )
                    return;
                iTotalWritten += iWritten;
                if( iTotalWritten < iNumShorts){
                    if(m_isStop )
                        return;
                    pData = Arrays.copyOfRange(piData, iTotalWritten, iNumShorts);
                    iWriteSize = iNumShorts - iTotalWritten;
                }
            } while ( iTotalWritten < iNumShorts );
        }
    }
}
