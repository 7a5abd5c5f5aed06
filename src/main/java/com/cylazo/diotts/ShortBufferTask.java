package com.cylazo.diotts;

/**
 * Writes one chunk on the writer thread, so the native callback does not wait on AudioTrack.write.
 */
class ShortBufferTask implements Runnable {
    private final short[] m_piData;
    private final int m_iSize;

    ShortBufferTask(short[] piData, int iSize) {
        m_piData = piData;
        m_iSize = iSize;
    }

    public void run() {
        PowerTTS_Java.writeAudio(m_piData, m_iSize);
    }
}
