/*
 * Logs a debug line when the platform TextToSpeech engine initializes successfully; other statuses
 * are ignored and the controller is not touched.
 */
package evderia.app.reader;

import android.speech.tts.TextToSpeech;
import android.util.Log;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final DtbSpeech controller;

    TtsInitListener(DtbSpeech ttsController) {
        this.controller = ttsController;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.d("TTSS", "TextToSpeech.SUCCESS1");
        }
    }
}
