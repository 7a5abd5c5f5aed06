/*
 * Robolectric tests drive the reader the way a user reaches it. The launcher is started, its
 * library button is clicked and a faked library reply is fed back to it. The ActivityReader intent
 * it then starts is built into a live activity. Helpers build DAISY books in temporary folders and
 * send keys, clicks and multi-finger MotionEvents. After each action they advance the paused main
 * looper, and the assertions read the reader's fields, the saved EnvSetting, the spoken text, the
 * toasts, the dialogs and the result intents.
 */
package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 4 jobs 2-9: the reader opened from ActivityStart, driven by its keys, buttons, gestures and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Gives each test its own empty folders for book files; JUnit deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Application context, used to read strings, saved settings, the mark file and system
     * services.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and reused later in a test to receive the reader's result and start the next
     * screen.
     */
    ActivityStart start;
    /**
     * Kept so tests can drive pause, resume, stop and destroy on the reader after it has opened.
     */
    ActivityController<ActivityReader> controller;
    ActivityReader reader;

    /** Each test is a fresh process, with no call-state listener yet. */
    @Before
    public void setUp() {
        // The listener is a static field, so anything left by an earlier receiver in the same JVM
        // would otherwise carry into the call-state tests.
        CustomBroadcastReceiver.callStateListener = null;
    }

    /**
     * Same book with no extra lead markup before the added lines.
     */
    Book longBook(int n, boolean paged) throws Exception {
        return longBook("", n, paged);
    }

    /** The DAISY 3 test book with lead and n more one-line paragraphs; without pagenum elements when !paged. */
    Book longBook(String lead, int n, boolean paged) throws Exception {
        File dir = TestBooks.daisy3(tmp.newFolder(), true, true);
        StringBuilder lines = new StringBuilder(lead);
        for (int i = 0; i < n; i++) {
            lines.append("<p id=\"L" + i + "\">Line " + i + ".</p>\n");
        }
        // The n paragraphs go just before the closing level1 tag, after the book's own content,
        // with ids L0, L1 and so on.
        String xml = TestBooks.DTBOOK.replace("</level1>", lines + "</level1>");
        // For an unpaged book, the regex drops text from each "<pagenum" through the end of its
        // line, newline included.
        TestBooks.write(dir, "book.xml", paged ? xml : xml.replaceAll("<pagenum[^\n]*\n", ""));
        return TestBooks.book(dir, "book.opf");
    }

    /** The audio-only DAISY 2.02 book whose first audio file plays for ten minutes. */
    Book audioBook() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), true);
        // The second argument of MediaInfo is the preparation delay, so 0 lets prepare complete at
        // once, and 600000 ms gives the shadow player a ten-minute a1.mp3.
        TestBooks.registerAudio(dir);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir.getAbsolutePath() + "/a1.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        return TestBooks.book(dir, "ncc.html");
    }

    /** The program's start: the launcher opens the library, whose reply (app_state 1 + libInfo, or 17 from downloads) opens the reader. */
    ActivityReader open(Book book, DownloadLibInfo download) throws Exception {
        // setup() runs create, start and resume, so the launcher's views exist before the click.
        start = Robolectric.buildActivity(ActivityStart.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        start.findViewById(ViewIds.btn_main_lib).performClick();
        Intent library = shadowOf(start).getNextStartedActivity();
        // A null download gives app_state 1, and any download gives 17; dnlibinfo is put either
        // way, as null when there is no download.
        Intent reply = new Intent().putExtra("app_state", download == null ? 1 : 17)
                .putExtra("libInfo", TestBooks.parcelled(book)).putExtra("dnlibinfo", download);
        // The reply is delivered as the library's result, which makes the launcher start the
        // reader; the next started intent is that launch.
        shadowOf(start).receiveResult(library, Activity.RESULT_OK, reply);
        Intent toReader = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityReader.class.getName(), toReader.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityReader.class, toReader).setup();
        reader = controller.get();
        // Up to 500 rounds of running due main-looper work and sleeping 20 ms (about ten seconds)
        // give the book time to load. The loop ends once viewMode reaches 0 or 5, the two values
        // the assertion below accepts.
        for (int i = 0; i < 500 && reader.viewMode != 0 && reader.viewMode != 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("book did not open", reader.viewMode == 0 || reader.viewMode == 5);
        return reader;
    }

    /**
     * idleFor moves the paused looper's clock forward and runs every task due by then, so delayed
     * posts inside that window take effect.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * 600 ms of looper time after the click lets delayed work posted by the handler run before the
     * assertions.
     */
    void click(int id) {
        reader.findViewById(id).performClick();
        idle(600);
    }

    void key(int code) {
        // Only onKeyUp is called, with an ACTION_UP event; the reader acts on key release, and no
        // down event is sent.
        reader.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(600);
    }

    /** Fingers touch the reader's text at x, move by (dx, dy) (a tap when both are 0) and lift. */
    void touch(int fingers, float x, float dx, float dy) {
        gesture(reader, fingers, x, dx, dy);
        idle(700);
    }

    /**
     * Builds a full gesture with one shared down time t: pointers go down one by one, make an
     * optional two-step move, then lift in reverse order.
     */
    static void gesture(ActivityReader reader, int fingers, float x, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers sit 10 px apart on one row at y 200; with x 100 and three fingers they touch
            // at 100, 110 and 120.
            coords[i].x = x + 10 * i;
            coords[i].y = 200;
        }
        // The first finger alone starts the gesture with ACTION_DOWN and a pointer count of 1.
        send(reader, t, MotionEvent.ACTION_DOWN, 1, props, coords);
        for (int n = 2; n <= fingers; n++) {
            // The new pointer's index n-1 is shifted into the action's pointer-index bits, and the
            // event carries the first n pointers. The third finger, for example, is POINTER_DOWN
            // with index 2 and count 3.
            send(reader, t, MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, props, coords);
        }
        // The movement is split into two equal MOVE events and skipped for a tap. dx 150 gives two
        // steps of 75, ending 150 px to the right.
        for (int step = 0; step < 2 && (dx != 0 || dy != 0); step++) {
            for (MotionEvent.PointerCoords c : coords) {
                c.x += dx / 2;
                c.y += dy / 2;
            }
            send(reader, t, MotionEvent.ACTION_MOVE, fingers, props, coords);
        }
        // Lifting runs from the highest index down, so each POINTER_UP still counts the finger
        // being lifted; the last finger then ends with ACTION_UP.
        for (int n = fingers; n >= 2; n--) {
            send(reader, t, MotionEvent.ACTION_POINTER_UP | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, props, coords);
        }
        send(reader, t, MotionEvent.ACTION_UP, 1, props, coords);
    }

    /**
     * Sends one event with the gesture's down time and the current time as its event time.
     */
    static void send(ActivityReader reader, long down, int action, int count, MotionEvent.PointerProperties[] props, MotionEvent.PointerCoords[] coords) {
        // Arguments after coords: metaState 0, buttonState 0, x and y precision 1, device 0, edge
        // flags 0, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        // Goes straight to the scroll view, so its own touch handling sees the gesture, not the
        // activity's.
        reader.scrollView.dispatchTouchEvent(e);
        // obtain takes the event from a pool, and recycle returns it, so the event must not be
        // used after this.
        e.recycle();
    }

    /**
     * Setting the spinner's selection fires its listener, which makes the selection the reading
     * unit.
     */
    void chooseUnit(int unit) {
        reader.unitSpinner.setSelection(unit);
        idle(600);
    }

    /**
     * The page count is fixed at 3, matching the paged test book; page(2) gives "002 / 003".
     */
    String page(int p) {
        return String.format("%03d / %03d", p, 3);
    }

    @Test
    public void backSavesThePositionAndReturnsToTheLibraryOrTheDownloadScreen() throws Exception {
        Book book = longBook(0, true);
        open(book, null);
        click(ViewIds.btn_reader_navi_next);
        click(ViewIds.btn_reader_navi_next);
        click(ViewIds.btn_reader_navi_next);
        assertEquals(2, reader.reader.paragraphIndex);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(reader.isFinishing());
        // Pause, stop and destroy run before the mark file is read, so anything those callbacks
        // save has been written.
        controller.pause().stop().destroy();
        Intent result = shadowOf(reader).getResultIntent();
        assertEquals(3, result.getIntExtra("app_state", -1));
        // The mark file must hold the saved position, with paragraph 2 between the "|>"
        // separators.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), book.markFile).toPath()))
                .contains("0|>2|>0"));
        // The reader's result is handed back to the launcher as if the reader had finished, and
        // app_state 3 sends it to the library.
        shadowOf(start).receiveResult(new Intent(start, ActivityReader.class), Activity.RESULT_OK, result);
        Intent library = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityLibrary.class.getName(), library.getComponent().getClassName());

        // Reopened from the download screen: same position; Back hands dnlibinfo back, and the download screen opens.
        open(book, new DownloadLibInfo());
        assertEquals(2, reader.reader.paragraphIndex);
        key(KeyEvent.KEYCODE_BACK);
        result = shadowOf(reader).getResultIntent();
        assertNotNull(result.getParcelableExtra("dnlibinfo"));
        shadowOf(start).receiveResult(new Intent(start, ActivityReader.class), Activity.RESULT_OK, result);
        assertEquals(ActivityDownload.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Right and Left keys scroll by a screen. Taps near the right or left edge do the same, and a
     * tap in the middle, the more button and the Menu key switch viewMode between 0 and 1.
     */
    @Test
    public void keysAndTapsTurnPagesAndShowTheMenu() throws Exception {
        open(longBook(40, true), null);
        assertEquals(page(1), reader.pageText.getText().toString());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        int down = reader.scrollView.getScrollY();
        // Robolectric's legacy text layout gives offset 0 at a line's right edge, so locateLine cannot map the line
        // back to its paragraph (native graphics shows 003 / 003 here, but has no Linux Arm build): the label is checked on page 1.
        assertTrue(down > 0);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, reader.scrollView.getScrollY());
        assertEquals(page(1), reader.pageText.getText().toString());

        // Tapping 10 px from the right edge must scroll to the same offset as the Right key did.
        int width = reader.screenWidth;
        touch(1, width - 10, 0, 0);
        assertEquals(down, reader.scrollView.getScrollY());
        touch(1, 10, 0, 0);
        assertEquals(0, reader.scrollView.getScrollY());
        touch(1, width / 2, 0, 0);
        assertEquals(1, reader.viewMode);
        touch(1, width / 2, 0, 0);
        assertEquals(0, reader.viewMode);
        click(ViewIds.btn_reader_more);
        assertEquals(1, reader.viewMode);
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(0, reader.viewMode);
    }

    /**
     * With the default unit, each next click steps one paragraph. After unit 1 is chosen and saved
     * as section value 0, one next click jumps from paragraph 1 to paragraph 5, the start of page
     * 3.
     */
    @Test
    public void unitButtonsMoveBySentenceOrPageAndSaveTheUnit() throws Exception {
        open(longBook(0, true), null);
        click(ViewIds.btn_reader_navi_next);
        click(ViewIds.btn_reader_navi_next);
        assertEquals(1, reader.reader.paragraphIndex);
        assertEquals("Chapter One", shadowOf(reader.reader.pageView.tts).getLastSpokenText());

        chooseUnit(1);
        assertEquals(1, new EnvSetting(app).getSectionValue(0));
        click(ViewIds.btn_reader_navi_next);
        assertEquals(5, reader.reader.paragraphIndex);
        assertEquals(page(3), reader.pageText.getText().toString());
        // Going back two units from page 3 lands on paragraph 0.
        click(ViewIds.btn_reader_navi_prev);
        click(ViewIds.btn_reader_navi_prev);
        assertEquals(0, reader.reader.paragraphIndex);
        // On the first page, "previous page" stops at the book start instead of failing.
        click(ViewIds.btn_reader_navi_prev);
        assertEquals(app.getString(Strings.activity_reader_bookstart), ShadowToast.getTextOfLatestToast());
        assertEquals(4, reader.playState);
    }

    /**
     * The simple view is saved before open, so the reader starts in it.
     */
    @Test
    public void simpleViewUnitButtonsWrapAndSaveTheUnit() throws Exception {
        EnvSetting simple = new EnvSetting(app);
        // The view mode is saved before the book opens, so the reader reads it on creation.
        simple.setViewMode(1);
        simple.saveSettings();
        open(longBook(0, true), null);
        assertTrue(reader.isSimpleMode);
        // Simple view: the unit buttons are on the read-aloud screen, opened from the menu.
        click(ViewIds.btn_reader_menu_read);
        assertEquals(View.VISIBLE, reader.naviBottom.getVisibility());
        // Going back from unit 0 wraps to the last unit, readUnitCount - 1, and is saved; going
        // forward from there wraps to 0.
        click(ViewIds.btn_reader_navi_unit_prev);
        assertEquals(reader.readUnitCount - 1, new EnvSetting(app).getSectionValue(0));
        assertEquals(reader.readUnitCount - 1, reader.unitSpinner.getSelectedItemPosition());
        click(ViewIds.btn_reader_navi_unit_next);
        assertEquals(0, new EnvSetting(app).getSectionValue(0));
    }

    /**
     * Stepping back past the start shows the book-start toast, puts playState at 4 and sets the
     * play button's description back to "play".
     */
    @Test
    public void previousSentenceAtTheBookStartResetsThePlayButton() throws Exception {
        open(longBook(0, true), null);
        click(ViewIds.btn_reader_navi_prev);
        click(ViewIds.btn_reader_navi_prev);
        assertEquals(app.getString(Strings.activity_reader_bookstart), ShadowToast.getTextOfLatestToast());
        assertEquals(4, reader.playState);
        assertEquals(app.getString(Strings.common_play), reader.playButton.getContentDescription());
    }

    /** Taps the page label, enters the number in dialog_pagenum and presses OK; returns the dialog. */
    AlertDialog jumpTo(String number) {
        click(ViewIds.txt_reader_menu_page);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ViewIds.edit_pagenum_input)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        return dialog;
    }

    /**
     * The 94 added lines make getTotalCharCount exactly 100, so a percentage maps straight to an
     * index: 50 % goes to paragraph 50.
     */
    @Test
    public void bookWithoutPagesJumpsByPercentAndAStepOntoTheEndStopsAtTheLastSentence() throws Exception {
        open(longBook(94, false), null);
        assertEquals(100, reader.reader.getTotalCharCount());
        jumpTo("50");
        assertEquals(50, reader.reader.paragraphIndex);
        assertEquals("50%", reader.pageText.getText().toString());
        // 95 + 5 % of 100 sentences lands exactly on the end.
        jumpTo("95");
        // Unit 1 steps 5 % in an unpaged book, and from 95 % that step is clamped to the last
        // index, 99.
        chooseUnit(1);
        click(ViewIds.btn_reader_navi_next);
        assertEquals(99, reader.reader.paragraphIndex);
    }

    /**
     * Page 4 of a three-page book is refused: the dialog stays open, an error dialog appears and
     * the position stays at 0. Cancel closes the dialog, and page 3 closes it and jumps to
     * paragraph 5.
     */
    @Test
    public void pageDialogJumpsToAPageAndRefusesOneOutOfRange() throws Exception {
        open(longBook(0, true), null);
        AlertDialog dialog = jumpTo("4");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(Strings.activity_reader_page_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, reader.reader.paragraphIndex);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(jumpTo("3").isShowing());
        assertEquals(5, reader.reader.paragraphIndex);
        assertEquals(page(3), reader.pageText.getText().toString());

        // The seek bar moves on release.
        SeekBar bar = reader.pageSeekBar;
        // The listener is driven by hand, because setProgress alone does not move the reader; the
        // move comes only with onStopTrackingTouch.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(600);
        // Progress 2 lands on page 2, paragraph 1, and the label reads "002 / 003".
        assertEquals(1, reader.reader.paragraphIndex);
        assertEquals(page(2), reader.pageText.getText().toString());
    }

    @Test
    public void daisy202BookStartingWithItsPageOneMarkerCountsEachPageOnce() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder(), false);
        // The first replace puts a page-normal marker numbered 1 ahead of the first h1. The second
        // renumbers the marker just before the h2 to 2 and adds a marker 3 after it, so the pages
        // are 1, 2 and 3 and the start reads "001 / 003".
        TestBooks.write(dir, "ncc.html", TestBooks.NCC
                .replace("<h1", "<span class=\"page-normal\" id=\"n0\"><a href=\"s1.smil#t1\">1</a></span>\n<h1")
                .replace(">1</a></span>\n<h2", ">2</a></span>\n<span class=\"page-normal\" id=\"n4\"><a href=\"s2.smil#t4\">3</a></span>\n<h2"));
        open(TestBooks.book(dir, "ncc.html"), null);
        assertEquals(page(1), reader.pageText.getText().toString());
    }

    /**
     * Search mode sets viewMode to 3. "Next" finds "sentence" in paragraph 2 and then 5,
     * matchStart and matchEnd mark the word inside paragraph 5's text, and "previous" goes back to
     * 2.
     */
    @Test
    public void searchFindsAndHighlightsTheNextAndPreviousMatch() throws Exception {
        open(longBook(0, true), null);
        click(ViewIds.btn_reader_menu_search);
        assertEquals(3, reader.viewMode);
        reader.findTextInput.setText("sentence");
        click(ViewIds.btn_reader_menu_findtext_next);
        assertEquals(2, reader.reader.paragraphIndex);
        click(ViewIds.btn_reader_menu_findtext_next);
        assertEquals(5, reader.reader.paragraphIndex);
        String found = reader.reader.getSection(0).getPhrase(5).getFullText();
        assertEquals("sentence", found.substring(reader.reader.matchStart, reader.reader.matchEnd));
        click(ViewIds.btn_reader_menu_findtext_prev);
        assertEquals(2, reader.reader.paragraphIndex);
    }

    /**
     * Timer choice 1 turns the timer button opaque red. Playback is still on after four minutes
     * and stopped by five, with the expiry toast; a second timer leaves message 0 pending, and
     * Back removes it.
     */
    @Test
    public void sleepTimerStopsPlaybackAndBackDropsIt() throws Exception {
        open(audioBook(), null);
        click(ViewIds.btn_reader_navi_audio_play);
        assertEquals(1, reader.playState);
        click(ViewIds.btn_reader_menu_timer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The timer is chosen by list position only; the positive button confirms it.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0xffff0000, reader.timerButton.getCurrentTextColor());
        idle(4 * 60 * 1000);
        assertEquals(1, reader.playState);
        idle(60 * 1000);
        assertEquals(4, reader.playState);
        assertFalse(reader.reader.pageView.mediaPlayer.isPlaying());
        assertEquals(app.getString(Strings.activity_reader_timer_expired), ShadowToast.getTextOfLatestToast());

        click(ViewIds.btn_reader_menu_timer);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // While a timer runs, its expiry waits as message 0 on sleepTimerHandler.
        assertTrue(reader.sleepTimerHandler.hasMessages(0));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(reader.sleepTimerHandler.hasMessages(0));
    }

    /**
     * Two fingers up change the unit (saved as section value 0), and two fingers right or left
     * move one unit. Three fingers down spell the last word, four down speak the current page,
     * three up add a bookmark and four up set viewMode 1.
     */
    @Test
    public void multiFingerGesturesChangeUnitMoveRepeatTellPositionAndShowMenu() throws Exception {
        open(longBook(0, true), null);
        touch(2, 100, 0, -150);
        assertEquals(1, new EnvSetting(app).getSectionValue(0));
        touch(2, 100, 150, 0);
        assertEquals(1, reader.reader.paragraphIndex);
        touch(2, 100, -150, 0);
        assertEquals(0, reader.reader.paragraphIndex);
        // Two units on (word by word), the next word is spoken; three fingers down spell it.
        touch(2, 100, 0, -150);
        touch(2, 100, 0, -150);
        assertEquals(3, new EnvSetting(app).getSectionValue(0));
        touch(2, 100, 150, 0);
        String word = shadowOf(reader.reader.pageView.tts).getLastSpokenText();
        touch(3, 100, 0, 150);
        // The spelling must equal PhoneticConverter.transliterate of the spoken word with argument
        // 0.
        assertEquals(PhoneticConverter.transliterate(word, 0), shadowOf(reader.reader.pageView.tts).getLastSpokenText());
        touch(4, 100, 0, 150);
        assertEquals(app.getString(Strings.dtbmanager_curpage, 1), shadowOf(reader.reader.pageView.tts).getLastSpokenText());
        touch(3, 100, 0, -150);
        assertEquals(app.getString(Strings.activity_reader_bookmark_add), ShadowToast.getTextOfLatestToast());
        touch(4, 100, 0, -150);
        assertEquals(1, reader.viewMode);
    }

    /**
     * A screen-reader service is reported before open, so the reader sees it when it starts.
     * One-finger downward swipes then toggle playback and speak "play" or "stop", and four fingers
     * end with the book's length.
     */
    @Test
    public void withTalkBackOneFingerSwipesPlayAndStopAudioAndAnnounceIt() throws Exception {
        AccessibilityServiceInfo talkBack = new AccessibilityServiceInfo();
        talkBack.setComponentName(new ComponentName("com.google.android.marvin.talkback", "TalkBackService"));
        AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The manager must be enabled and list the service, so that both checks the reader might
        // make see it.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setEnabledAccessibilityServiceList(Collections.singletonList(talkBack));
        open(audioBook(), null);
        touch(1, 100, 0, 150);
        assertEquals(1, reader.playState);
        assertEquals(app.getString(Strings.common_play), shadowOf(reader.reader.pageView.tts).getLastSpokenText());
        touch(1, 100, 0, 150);
        assertEquals(4, reader.playState);
        assertEquals(app.getString(Strings.common_stop), shadowOf(reader.reader.pageView.tts).getLastSpokenText());
        // Four fingers down: "where am I" speaks the time and the book's length (5.5 s).
        touch(4, 100, 0, 150);
        assertTrue(shadowOf(reader.reader.pageView.tts).getLastSpokenText().endsWith(" of 0:05"));
    }

    /**
     * Unplugging the headset (state 0) stops playback. A ringing call sets playState to 5 and
     * pauses the player, and a pause and resume of the activity restarts playback. A notification
     * tagged "test" with id 9545 shows only while paused.
     */
    @Test
    public void headsetUnplugStopsAndACallPausesUntilTheReaderReturns() throws Exception {
        open(audioBook(), null);
        click(ViewIds.btn_reader_navi_audio_play);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(600);
        assertEquals(4, reader.playState);
        assertEquals(app.getString(Strings.common_play), reader.audioPlayButton.getContentDescription());

        click(ViewIds.btn_reader_navi_audio_play);
        // The phone-state broadcast lets the receiver react to the call-state change that follows;
        // the ringing state is set after it.
        new CustomBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        idle(600);
        assertEquals(5, reader.playState);
        assertFalse(reader.reader.pageView.mediaPlayer.isPlaying());
        controller.pause();
        controller.resume();
        idle(600);
        assertEquals(1, reader.playState);
        assertTrue(reader.reader.pageView.mediaPlayer.isPlaying());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the activity posts the notification, and resuming cancels it.
        controller.pause();
        assertNotNull(shadowOf(nm).getNotification("test", 9545));
        controller.resume();
        assertNull(shadowOf(nm).getNotification("test", 9545));
    }

    /**
     * Two phone-state broadcasts and one ringing call must give a single message, what 0, on the
     * receiver's static handler, so the broadcasts must not add a second response to the call.
     */
    @Test
    public void aCallReachesTheReaderOnceAfterMorePhoneStateBroadcasts() {
        final List<Integer> got = new ArrayList<>();
        // A static handler replaces the reader and records each message's what value.
        CustomBroadcastReceiver.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                got.add(m.what);
            }
        };
        Intent phone = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        new CustomBroadcastReceiver().onReceive(app, phone);
        new CustomBroadcastReceiver().onReceive(app, phone);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        // idle(0) runs the messages already due without moving the clock.
        idle(0);
        assertEquals(Collections.singletonList(0), got);
    }

    /**
     * A lone Korean letter replaces "Sample" in the heading. Unit 4 steps to it and speaks it
     * alone, and the three-finger spelling speaks it followed by a space.
     */
    @Test
    public void spellingALoneKoreanLetterSpeaksTheLetter() throws Exception {
        File dir = TestBooks.daisy3(tmp.newFolder(), true, true);
        TestBooks.write(dir, "book.xml", TestBooks.DTBOOK.replace(">Sample Three<", ">\u3131 Three<"));
        open(TestBooks.book(dir, "book.opf"), null);
        // Unit 4 is chosen so that the next click steps onto the letter by itself.
        chooseUnit(4);
        click(ViewIds.btn_reader_navi_next);
        assertEquals("\u3131", shadowOf(reader.reader.pageView.tts).getLastSpokenText());
        touch(3, 100, 0, 150);
        assertEquals("\u3131 ", shadowOf(reader.reader.pageView.tts).getLastSpokenText());
    }

    /**
     * Four Right presses move into the second text block (viewIndex 1), and five Left presses must
     * scroll all the way back to the top, past the short first block.
     */
    @Test
    public void pageUpInTheSecondTextBlockBelowAShortFirstOneGoesBackUp() throws Exception {
        // Forty marked sentences on a few lines make the first block (at least 24 sentences) shorter than two screens.
        StringBuilder sentences = new StringBuilder("<p id=\"P\">");
        for (int i = 0; i < 40; i++) {
            sentences.append("<sent id=\"S" + i + "\">S" + i + ".</sent> ");
        }
        // The lead is one paragraph of sentences S0 to S39, followed by heading "Two" and then 30
        // unpaged lines.
        open(longBook(sentences + "</p>\n<h1 id=\"H\">Two</h1>\n", 30, false), null);
        for (int i = 0; i < 4; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(1, reader.reader.viewIndex);
        for (int i = 0; i < 5; i++) {
            key(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(0, reader.scrollView.getScrollY());
    }
}
