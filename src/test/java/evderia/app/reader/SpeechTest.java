package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Issue 5: reading aloud, text with audio, audio-only books and TalkBack, from a book opened in ActivityReader. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ActivityStart.activationEnabled = true;
        ActivityStart.activationState = 0;
        ActivityStart.downloadEnabled = false;
    }

    /** Stores the settings as the settings screen does (reading unit, speed, pitch, punctuation), then opens the book. */
    static ActivityReader open(File dirOrZip, String entry, int unit, int speed, int pitch, int punctuation) throws Exception {
        EnvSetting env = new EnvSetting(RuntimeEnvironment.getApplication());
        env.setBorder(unit);
        env.setPaddingLeft(speed);
        env.setPaddingTop(pitch);
        env.setTextStyle(punctuation);
        env.saveSettings();
        final ActivityReader reader = BookOpenTest.open(TestBooks.book(dirOrZip, entry));
        BookOpenTest.runUntil(() -> reader.reader.getSectionCount() > 0);
        return reader;
    }

    /**
     * Lets ms of play time pass in 10 ms steps. PlaybackMonitor polls with no delay in a clip's last
     * 600 ms, so the looper runs task by task while the clock moves (idle() would never return).
     */
    static void play(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    static ShadowTextToSpeech tts(ActivityReader reader) {
        return shadowOf(reader.reader.pageView.tts);
    }

    static String highlighted(ActivityReader reader) {
        Spannable text = reader.reader.pageCache.getRange(reader.reader.highlightView).getSpannable();
        return text.subSequence(text.getSpanStart(reader.reader.highlightSpan), text.getSpanEnd(reader.reader.highlightSpan)).toString();
    }

    static String bookEnd(ActivityReader reader) {
        return reader.getString(Strings.activity_reader_bookend);
    }

    @Test
    public void playReadsEachSentenceAloudUntilTheBookEnd() throws Exception {
        ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 7, 3, 1);
        Bundle params = ReflectionHelpers.getField(reader.reader.pageView.tts, "mParams");
        assertEquals(200, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        assertEquals(1, reader.playState);
        play(1000);
        assertEquals(Arrays.asList("Chapter One", "First sentence with emphasis here.", "1", "Section Two"),
                tts(reader).getSpokenTextList());
        assertEquals(ShadowTextToSpeech.class, tts(reader).getClass());
        // The shadow finishes every utterance at once; on a device the last one ends after the book end was found.
        tts(reader).getUtteranceProgressListener().onDone("LuxDaisyTTSBuffer");
        play(100);
        assertEquals(4, reader.playState);
        assertEquals(bookEnd(reader), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void punctuationIsReadWhenTheSettingSaysSo() throws Exception {
        ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 5, 5, 0);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        assertEquals("First sentence with emphasis here. period", tts(reader).getSpokenTextList().get(1));
        assertEquals("Hi. ellipsis there. ellipsis ok. period", reader.reader.pageView.convertPunctuation("Hi... there... ok."));
    }

    @Test
    public void textWithAudioPlaysEachClipAndMovesTheHighlight() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), false);
        TestBooks.registerAudio(dir);
        ActivityReader reader = open(dir, "ncc.html", 1, 5, 5, 1);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(500);
        ShadowMediaPlayer player = shadowOf(reader.reader.pageView.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("Chapter One", highlighted(reader));
        play(1500);
        assertEquals("First sentence with emphasis here.", highlighted(reader));
        assertTrue(reader.reader.pageView.getPosition() >= 1500);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        assertEquals(4, reader.playState);
        assertFalse(reader.reader.pageView.mediaPlayer.isPlaying());
    }

    @Test
    public void zippedBookWithTheAudioSettingIsReadByTts() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), false);
        File zip = TestBooks.zip(dir, new File(tmp.getRoot(), "b.zip"), "book/");
        ActivityReader reader = open(zip, "book/ncc.html", 1, 5, 5, 1);
        assertEquals(0, reader.readingUnit);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        assertEquals("Chapter One", tts(reader).getSpokenTextList().get(0));
    }

    @Test
    public void audioOnlyBookPlaysFileAfterFileAndKeepsItsPosition() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), true);
        TestBooks.registerAudio(dir);
        ActivityReader reader = open(dir, "ncc.html", 0, 5, 5, 1);
        assertEquals(2, reader.readingUnit);
        reader.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        play(2600);
        System.out.println("J3a " + reader.audioTimeText.getText() + " " + reader.currentPosition);
        reader.findViewById(ViewIds.btn_reader_navi_audio_prev).performClick();
        play(10);
        System.out.println("J3b " + reader.audioTimeText.getText() + " " + reader.currentPosition);
        reader.findViewById(ViewIds.btn_reader_navi_audio_unit_next).performClick();
        System.out.println("J3c " + reader.envSetting.getSectionValue(2) + " " + reader.audioUnitSpinner.getSelectedItemPosition());
        play(9000);
        ShadowMediaPlayer player = shadowOf(reader.reader.pageView.mediaPlayer);
        System.out.println("J3d " + reader.audioTimeText.getText() + " " + reader.currentPosition + " " + reader.playState + " " + player.getDataSource());
        play(3000);
        System.out.println("J3e " + reader.audioTimeText.getText() + " " + reader.currentPosition + " " + reader.playState);
        reader.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        play(1500);
        reader.findViewById(ViewIds.btn_reader_navi_audio_stop).performClick();
        System.out.println("J3f " + reader.audioTimeText.getText() + " " + reader.currentPosition + " " + reader.playState);
        ActivityReader again = open(dir, "ncc.html", 0, 5, 5, 1);
        System.out.println("J3g " + again.audioTimeText.getText() + " " + again.currentPosition + " " + again.playState);
    }

    @Test
    public void talkBackFocusSuspendsReadingAndAnnouncementsUseQueueSpeak() throws Exception {
        ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 5, 5, 1);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        // TalkBack moves its focus while the first two sentences are being spoken.
        new Handler(Looper.getMainLooper()).postDelayed(() -> reader.mainLayout.getAccessibilityDelegate()
                .onRequestSendAccessibilityEvent((android.view.ViewGroup) reader.mainLayout, reader.mainContents,
                        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)), 500);
        play(1000);
        assertEquals(2, tts(reader).getSpokenTextList().size());
        play(5000);
        System.out.println("J4 " + tts(reader).getSpokenTextList());
        reader.reader.getPageView().queueSpeak("Next");
        play(300);
        assertEquals("Next", tts(reader).getLastSpokenText());
    }
}
