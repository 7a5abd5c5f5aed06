/*
 * Runs on the single writer thread, passing one finished run of chunks to
 * PowerTTS_Java.writeAudio.
 */
package com.cylazo.diotts;

import java.util.ArrayList;

class ListWriteTask implements Runnable {
    private final ArrayList m_pData;

    ListWriteTask(ArrayList pData) {
        m_pData = pData;
    }

    public void run() {
        PowerTTS_Java.writeAudio(m_pData);
    }
}
