/*
 * When the second TextToSpeech engine initializes, applies languageOverride if it is set and not
 * Locale.ROOT. currentLocale changes only when setLanguage returns a non-negative, supported
 * result.
 */
package evderia.app.reader;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

class TtsLanguageInitListener implements TextToSpeech.OnInitListener {
    final DtbSpeech controller;

    TtsLanguageInitListener(DtbSpeech ttsController) {
        this.controller = ttsController;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS && this.controller.languageOverride != null && !this.controller.languageOverride.equals(Locale.ROOT) && this.controller.tts2.setLanguage(this.controller.languageOverride) >= 0) {
            this.controller.currentLocale = this.controller.languageOverride;
        }
    }
}
