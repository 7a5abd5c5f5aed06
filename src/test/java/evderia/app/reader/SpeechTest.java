/*
 * Robolectric tests open books in ActivityReader with chosen speech settings, then step the shadow
 * clock and main looper so TextToSpeech and MediaPlayer shadows make progress. They check the
 * spoken text lists, the highlighted sentence, player state and the reader's playState. open()
 * saves reading unit, speed, pitch and punctuation into EnvSetting before the reader starts, and
 * play() is how playback time passes. Some tests also change EnvSetting fields such as koreanValue
 * and radius, save them, and then call open(), which keeps the other fields.
 */
package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** Issue 5: reading aloud, text with audio, audio-only books and TalkBack, from a book opened in ActivityReader. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The static flag is cleared before every test, since a static field is not reset when a
        // new test starts.
        ActivityStart.downloadEnabled = false;
    }

    /** Stores the settings as the settings screen does (reading unit, speed, pitch, punctuation), then opens the book. */
    static ActivityReader open(File dirOrZip, String entry, int unit, int speed, int pitch, int punctuation) throws Exception {
        return open(TestBooks.book(dirOrZip, entry), unit, speed, pitch, punctuation);
    }

    static ActivityReader open(Book book, int unit, int speed, int pitch, int punctuation) throws Exception {
        // The reading unit goes in border, speed in paddingLeft, pitch in paddingTop and
        // punctuation in textStyle, then all are saved for the reader to read.
        EnvSetting env = new EnvSetting(RuntimeEnvironment.getApplication());
        env.setBorder(unit);
        env.setPaddingLeft(speed);
        env.setPaddingTop(pitch);
        env.setTextStyle(punctuation);
        env.saveSettings();
        final ActivityReader reader = BookOpenTest.open(book);
        // The second condition ends the wait for books whose reader shows no text, which would
        // otherwise never show any.
        BookOpenTest.runUntil(() -> BookOpenTest.shownText(reader.mainContents).trim().length() > 0 || reader.viewMode == 5);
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
            // The cap of 200 tasks per step stops the no-delay polling from looping forever;
            // play(1000) makes 100 steps of 10 ms each.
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
        // Reads the text between the highlight span's start and end in the cached page of the
        // highlighted view.
        return text.subSequence(text.getSpanStart(reader.reader.highlightSpan), text.getSpanEnd(reader.reader.highlightSpan)).toString();
    }

    static String bookEnd(ActivityReader reader) {
        return reader.getString(Strings.activity_reader_bookend);
    }

    @Test
    public void playReadsEachSentenceAloudUntilTheBookEnd() throws Exception {
        ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 7, 3, 1);
        // mParams is TextToSpeech's private parameter bundle, read by reflection to see the rate
        // and pitch passed to the engine.
        Bundle params = ReflectionHelpers.getField(reader.reader.pageView.tts, "mParams");
        // Speed level 7 reaches the engine as rate 200 and pitch level 3 as pitch 50.
        assertEquals(200, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        assertEquals(1, reader.playState);
        play(1000);
        assertEquals(Arrays.asList("Chapter One", "First sentence with emphasis here.", "1", "Section Two"),
                tts(reader).getSpokenTextList());
        assertEquals("Section Two", highlighted(reader));
        KeyEvent hook = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // The headset hook toggles playback: first to stopped (4) with TTS stopped, then back to
        // playing (1).
        reader.dispatchKeyEvent(hook);
        assertEquals(4, reader.playState);
        assertTrue(tts(reader).isStopped());
        reader.dispatchKeyEvent(hook);
        assertEquals(1, reader.playState);
        play(1000);
        // Playback resumes at the current sentence, the last one in the book, then stops with the
        // book-end toast.
        assertEquals("Section Two", tts(reader).getLastSpokenText());
        assertEquals(4, reader.playState);
        assertEquals(bookEnd(reader), ShadowToast.getTextOfLatestToast());
        // Two fingers swiping down start reading again from the current sentence.
        ReaderTest.gesture(reader, 2, 100, 0, 150);
        play(1000);
        // Indices 3 to 5 are the first reading's last sentence, the one after the resume and the
        // one after the gesture, all Section Two.
        assertEquals(Arrays.asList("Section Two", "Section Two", "Section Two"), tts(reader).getSpokenTextList().subList(3, 6));
        assertEquals(4, reader.playState);
    }

    @Test
    public void punctuationIsReadWhenTheSettingSaysSo() throws Exception {
        ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 5, 5, 0);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        assertEquals("First sentence with emphasis here. period", tts(reader).getSpokenTextList().get(1));
        // Each "..." becomes " ellipsis" and a final "." becomes " period", so "ok." reads "ok.
        // period".
        assertEquals("Hi. ellipsis there. ellipsis ok. period", reader.reader.pageView.convertPunctuation("Hi... there... ok."));
    }

    /** Reads to its end, with dual voice on and the stored engine, the book whose last heading is Korean. */
    ActivityReader readKoreanHeading(int engine) throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), false);
        TestBooks.write(dir, "content.html", TestBooks.CONTENT.replace("Section Two", "둘째 절"));
        EnvSetting env = new EnvSetting(RuntimeEnvironment.getApplication());
        // koreanValue 1 turns on the second voice, and radius saves the engine used for the book.
        env.koreanValue = 1;
        env.setRadius(engine);
        env.saveSettings();
        ActivityReader reader = open(dir, "ncc.html", 0, 5, 5, 1);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        return reader;
    }

    @Test
    public void secondLanguageTextGoesToTheSecondEngine() throws Exception {
        // Making Korean available lets the second engine take the Korean heading while the first
        // engine reads the rest.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        ActivityReader reader = readKoreanHeading(0);
        assertEquals(Arrays.asList("Chapter One", "First sentence with emphasis here.", "1"), tts(reader).getSpokenTextList());
        assertEquals(Arrays.asList("둘째 절"), shadowOf(reader.reader.pageView.tts2).getSpokenTextList());
    }

    @Test
    public void secondLanguageTextGoesToTheFirstEngineWhenTheFallbackHasOneVoice() throws Exception {
        // With engine 2 saved and no voice data for it, the reader falls back to the platform
        // engine, and the first engine speaks the Korean heading too.
        assertEquals("둘째 절", tts(readKoreanHeading(2)).getLastSpokenText());
    }

    @Test
    public void storedEmbeddedEngineWithoutVoiceDataFallsBackToAndroidTts() throws Exception {
        EnvSetting env = new EnvSetting(RuntimeEnvironment.getApplication());
        env.setRadius(2);
        env.saveSettings();
        ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 5, 5, 1);
        // No voice file exists here, so the reader uses engine type 0, saves radius 0 and creates
        // no powerTts.
        assertFalse(new File(DtbSpeech.koreanVoicePath).exists());
        assertEquals(0, reader.reader.pageView.engineType);
        assertEquals(0, reader.envSetting.getRadius());
        assertEquals(null, reader.reader.pageView.powerTts);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        assertEquals("Chapter One", tts(reader).getSpokenTextList().get(0));
    }

    @Test
    public void textWithAudioPlaysEachClipAndMovesTheHighlight() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), false);
        // Registering the audio makes the book's clips loadable in ShadowMediaPlayer;
        // unreadableAudioIsNotStarted leaves this out.
        TestBooks.registerAudio(dir);
        ActivityReader reader = open(dir, "ncc.html", 1, 5, 5, 1);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(500);
        ShadowMediaPlayer player = shadowOf(reader.reader.pageView.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("Chapter One", highlighted(reader));
        // 1500 ms more moves the highlight to the second sentence, with the player position at
        // 1500 ms or later.
        play(1500);
        assertEquals("First sentence with emphasis here.", highlighted(reader));
        assertTrue(reader.reader.pageView.getPosition() >= 1500);
        // The play button also stops: playState becomes 4 and the player stops.
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        assertEquals(4, reader.playState);
        assertFalse(reader.reader.pageView.mediaPlayer.isPlaying());
    }

    @Test
    public void zippedBookWithTheAudioSettingIsReadByTts() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), false);
        File zip = TestBooks.zip(dir, new File(tmp.getRoot(), "b.zip"), "book/");
        ActivityReader reader = open(zip, "book/ncc.html", 1, 5, 5, 1);
        // A zipped book gets reading unit 0 even though 1 was saved, so TTS reads it.
        assertEquals(0, reader.readingUnit);
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        assertEquals("Chapter One", tts(reader).getSpokenTextList().get(0));
    }

    @Test
    public void audioOnlyBookPlaysFileAfterFileAndKeepsItsPosition() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), true);
        TestBooks.registerAudio(dir);
        Book book = TestBooks.book(dir, "ncc.html");
        ActivityReader first = open(book, 0, 5, 5, 1);
        // A book built with the audio-only flag opens with reading unit 2.
        assertEquals(2, first.readingUnit);
        first.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        play(2600);
        // 2600 ms of play is shown in whole seconds as 00:00:02.
        assertEquals("00:00:02", first.audioTimeText.getText().toString());
        first.findViewById(ViewIds.btn_reader_navi_audio_stop).performClick();
        assertEquals(4, first.playState);

        ActivityReader reader = open(book, 0, 5, 5, 1);
        // A second reader on the same book starts at the saved two-second position.
        assertEquals("00:00:02", reader.audioTimeText.getText().toString());
        reader.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        play(1000);
        assertEquals("00:00:03", reader.audioTimeText.getText().toString());
        reader.findViewById(ViewIds.btn_reader_navi_audio_prev).performClick();
        play(10);
        // The previous button takes the position back to 0.
        assertEquals(0, reader.currentPosition);
        reader.findViewById(ViewIds.btn_reader_navi_audio_unit_next).performClick();
        // Unit next saves section value 1 for unit 2 and moves the unit spinner to item 1.
        assertEquals(1, reader.envSetting.getSectionValue(2));
        assertEquals(1, reader.audioUnitSpinner.getSelectedItemPosition());
        play(9000);
        ShadowMediaPlayer player = shadowOf(reader.reader.pageView.mediaPlayer);
        // After 9000 ms more the first file has ended and a2.mp3 is playing; 2000 ms later the
        // book ends and playState becomes 4.
        assertEquals(DataSource.toDataSource(dir.getAbsolutePath() + "/a2.mp3"), player.getDataSource());
        assertEquals(1, reader.playState);
        play(2000);
        assertEquals(4, reader.playState);
    }

    /** Audio files that cannot be loaded ("ID3" only, nothing registered) are not started, with text or alone. */
    @Test
    public void unreadableAudioIsNotStarted() throws Exception {
        ActivityReader text = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 1, 5, 5, 1);
        text.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(500);
        ActivityReader audio = open(TestBooks.daisy202(tmp.newFolder(), true), "ncc.html", 0, 5, 5, 1);
        audio.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        play(500);
        assertFalse(text.reader.pageView.mediaPlayer.isPlaying());
        assertFalse(audio.reader.pageView.mediaPlayer.isPlaying());
    }

    @Test
    public void talkBackFocusSuspendsReadingAndButtonsAreAnnounced() throws Exception {
        AccessibilityServiceInfo talkBack = new AccessibilityServiceInfo();
        // setComponentName is called by reflection; with a TalkBack service in the enabled list,
        // gestureHelper reports TalkBack as on.
        ReflectionHelpers.callInstanceMethod(talkBack, "setComponentName", ReflectionHelpers.ClassParameter.from(ComponentName.class,
                new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService")));
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Arrays.asList(talkBack));
        final ActivityReader reader = open(TestBooks.daisy202(tmp.newFolder(), false), "ncc.html", 0, 5, 5, 1);
        assertTrue(reader.gestureHelper.isTalkBackEnabled());
        // TalkBack moves its focus while the first sentence is being spoken.
        final UtteranceProgressListener engine = tts(reader).getUtteranceProgressListener();
        // Wraps the reader's listener: each call is forwarded, and when the second sentence starts
        // an accessibility-focus event is sent as TalkBack would send it.
        reader.reader.pageView.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) {
                engine.onStart(id);
                if (tts(reader).getSpokenTextList().size() == 2) {
                    reader.mainLayout.getAccessibilityDelegate().onRequestSendAccessibilityEvent((ViewGroup) reader.mainLayout,
                            reader.mainContents, AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED));
                }
            }
            public void onDone(String id) {
                engine.onDone(id);
            }
            public void onError(String id) {
            }
        });
        reader.findViewById(ViewIds.btn_reader_navi_play).performClick();
        play(1000);
        // The focus event pauses reading after two sentences.
        assertEquals(2, tts(reader).getSpokenTextList().size());
        // After 5 s without TalkBack speech, reading restarts at the sentence it was on and goes on.
        play(5000);
        // After 5 s the whole sequence plays through to Section Two, giving six entries in all.
        assertEquals(Arrays.asList("Chapter One", "First sentence with emphasis here.", "Chapter One",
                "First sentence with emphasis here.", "1", "Section Two"), tts(reader).getSpokenTextList());

        File dir = TestBooks.daisy202(tmp.newFolder(), true);
        TestBooks.registerAudio(dir);
        ActivityReader audio = open(dir, "ncc.html", 0, 5, 5, 1);
        audio.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        play(300);
        // With TalkBack on, the audio play button is announced through TTS and the audio still
        // plays.
        assertEquals(audio.getString(Strings.common_play), tts(audio).getLastSpokenText());
        assertTrue(audio.reader.pageView.mediaPlayer.isPlaying());
    }
}
