/*
 * Robolectric tests drive the start, settings, reader, library and help screens with clicks,
 * dialog buttons and main-looper idling, then check what EnvSetting has saved and what intents
 * carry back. The helpers rebuild each screen the way the app reaches it: start() launches the
 * launcher activity, sentFromStart clicks one of its buttons and returns the outgoing intent, and
 * openSettings builds ActivitySetting from that intent. The dialog helpers idle the main looper
 * before reading the latest alert dialog, because clicks can post their work there. After each
 * action, saved values are re-read through a fresh EnvSetting, so assertions see what a screen
 * opened later would read.
 */
package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Locale;

/** Issue 7 jobs 1, 2 and 5: EnvSetting, the settings screen, help. Each starts at ActivityStart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives each test new directories for the book folders TestBooks writes; JUnit removes them
     * when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A device has an Android id; the activation check at start and in settings reads it. */
    @Before
    public void deviceId() {
        // Written before every test so each activation check finds the same non-empty id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    static ActivityStart start() {
        // setup() takes the activity through create, start and resume, so views and click
        // listeners exist before a test touches them.
        return Robolectric.buildActivity(ActivityStart.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Clicks a start-screen button and returns the intent it sends, as the next screen receives it. */
    static Intent sentFromStart(int buttonId, Class<?> expected) {
        ActivityStart start = start();
        start.findViewById(buttonId).performClick();
        Intent sent = shadowOf(start).getNextStartedActivity();
        // Fails at once if the button opens a different screen, before any extra is read from the
        // wrong intent.
        assertEquals(expected.getName(), sent.getComponent().getClassName());
        return TestBooks.parcelled(sent);
    }

    static ActivitySetting openSettings(Intent intent) {
        return Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
    }

    /** The settings screen as the start screen's settings button opens it. */
    static ActivitySetting openSettings() {
        // Every test that starts here gets the EnvSetting exactly as the start screen hands it
        // over.
        return openSettings(sentFromStart(ViewIds.btn_main_setting, ActivitySetting.class));
    }

    static EnvSetting stored() {
        // Each call builds a new object from the application context, so tests call this after
        // every change instead of keeping one instance.
        return new EnvSetting(RuntimeEnvironment.getApplication());
    }

    static AlertDialog latestDialog() {
        // Runs posted work first so the dialog just opened is the latest one; this is null when no
        // dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks item `index` of the latest single-choice dialog and presses OK. */
    static void choose(int index) {
        AlertDialog dialog = latestDialog();
        // Selecting an item alone stores nothing; the choice is applied only when the positive
        // button below is pressed.
        shadowOf(dialog).clickOnItem(index);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets work the listener posted, such as dialogs and saves, finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void envSettingIsHandedSavedReadByLaterScreensAndReset() {
        Intent sent = sentFromStart(ViewIds.btn_main_setting, ActivitySetting.class);
        EnvSetting handed = sent.getParcelableExtra("EnvSetting");
        // Defaults as handed over: font size 20 and speech speed 5, which EnvSetting keeps in
        // paddingLeft.
        assertEquals(20, handed.getFontSize());
        assertEquals(5, handed.getPaddingLeft());

        ActivitySetting settings = openSettings(sent);
        // Font plus takes 20 to 21 and speed up takes 5 to 6, as asserted below.
        click(settings, ViewIds.btn_setting_font_plus);
        click(settings, ViewIds.btn_setting_tts_speed_up);
        // A screen opened later reads the stored change.
        EnvSetting later = sentFromStart(ViewIds.btn_main_setting, ActivitySetting.class).getParcelableExtra("EnvSetting");
        assertEquals(21, later.getFontSize());
        assertEquals(6, later.getPaddingLeft());

        // Reset: confirm, then the defaults are stored and handed back with app_state 11.
        click(settings, ViewIds.btn_reader_setting_reset);
        // Confirming the reset finishes the screen; cancelling would leave 21 and 6 in place.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        Intent result = TestBooks.parcelled(shadowOf(settings).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(11, result.getIntExtra("app_state", -1));
        assertEquals(20, ((EnvSetting) result.getParcelableExtra("EnvSetting")).getFontSize());
        // The reset has also saved the defaults, taking 21 back to 20 and 6 back to 5.
        assertEquals(20, stored().getFontSize());
        assertEquals(5, stored().getPaddingLeft());
    }

    @Test
    public void speechSettingsChangeSpeakAndAreStored() {
        ActivitySetting settings = openSettings();
        click(settings, ViewIds.btn_setting_tts_speed_up);
        click(settings, ViewIds.btn_setting_tts_pitch_down);
        // Moves the clock 400 ms so delayed tasks run before the spoken text is checked; idle()
        // alone runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Both start from level 5: one step up gives speed 6, one step down gives pitch 4.
        assertEquals("6", settings.speedText.getText().toString());
        assertEquals("4", settings.pitchText.getText().toString());
        // The last change spoken is the pitch one, as its label followed by the new level.
        assertEquals(settings.getString(Strings.activity_setting_pitch) + 4,
                shadowOf(settings.dtbSpeech.tts).getLastSpokenText());
        // Read punctuation: switch on stores 0 (read), off stores 1.
        boolean on = ((Switch) settings.findViewById(ViewIds.btn_setting_tts_readpunc)).isChecked();
        click(settings, ViewIds.btn_setting_tts_readpunc);
        // For example, if the switch was on before the click it is now off and 1 is saved.
        assertEquals(on ? 1 : 0, stored().getTextStyle());
        EnvSetting s = stored();
        // Speed is saved in paddingLeft, pitch in paddingTop, and radius keeps the engine choice
        // at 0.
        assertEquals(6, s.getPaddingLeft());
        assertEquals(4, s.getPaddingTop());
        assertEquals(0, s.getRadius());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanOnlySettingsSecondTtsLanguageAndMobileDataWithConfirmation() {
        ActivitySetting settings = openSettings();
        click(settings, ViewIds.btn_setting_tts_secondtts);
        click(settings, ViewIds.btn_setting_tts_secondttslang);
        // Item 2 of the language dialog saves Japanese and turns koreanValue on.
        choose(2);
        assertEquals(1, stored().getKoreanValue());
        assertEquals(Locale.JAPAN, stored().getLocale());

        Switch mobile = (Switch) settings.findViewById(ViewIds.btn_setting_usemobile);
        click(settings, ViewIds.btn_setting_usemobile);
        // Declining the confirmation leaves the switch off and saves 0; only the positive button
        // saves 1.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(mobile.isChecked());
        assertEquals(0, stored().getUseMobile());
        click(settings, ViewIds.btn_setting_usemobile);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(mobile.isChecked());
        assertEquals(1, stored().getUseMobile());
    }

    @Test
    public void displaySettingsPreviewColoursThroughThePickerAndAreStored() {
        ActivitySetting settings = openSettings();
        click(settings, ViewIds.btn_setting_font_minus);
        click(settings, ViewIds.btn_setting_linespacing_plus);
        // getTextSize returns pixels, so font size 19 in sp is multiplied by scaledDensity before
        // comparing.
        assertEquals(19f * settings.getResources().getDisplayMetrics().scaledDensity,
                settings.fontSizeText.getTextSize(), 0.01f);
        assertEquals(1.6f, settings.fontSizeText.getLineSpacingMultiplier(), 0.01f);

        // User text colour: the picker starts at the stored black; a touch at the top right of the
        // square picks full saturation and value, i.e. red at hue 0.
        click(settings, ViewIds.btn_setting_usercolor_font);
        AlertDialog picker = latestDialog();
        ColorPickerView view = (ColorPickerView) picker.findViewById(ViewIds.color_picker_view);
        // Gives the picker 600 by 500 pixel bounds before the touches below, which aim at its
        // satValRect.
        view.layout(0, 0, 600, 500);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.satValRect.right - 1, view.satValRect.top + 1, 0));
        // The move goes 10 pixels past the corner, so the picker has to hold full saturation and
        // value and still give red rather than a colour from outside the square.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.satValRect.right + 9, view.satValRect.top - 9, 0));
        ColorPanelView panel = (ColorPanelView) picker.findViewById(ViewIds.color_panel_new);
        // The new-colour panel follows the picker while it is open, before OK is pressed.
        assertEquals(view.getColor(), panel.colorFont);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, stored().getColor(0));
        // Saving a user colour selects spinner item 0, the user theme, and the preview text turns
        // red.
        assertEquals(0, settings.colorSpinner.getSelectedItemPosition());
        assertEquals(Color.RED, settings.fontSizeText.getCurrentTextColor());
        // User background colour: the picker previews it behind the text.
        click(settings, ViewIds.btn_setting_usercolor_bg);
        AlertDialog bgPicker = latestDialog();
        ((ColorPickerView) bgPicker.findViewById(ViewIds.color_picker_view)).setColor(Color.YELLOW, true);
        // For the background picker the panel shows the colour in colorBg, behind the text.
        assertEquals(Color.YELLOW, ((ColorPanelView) bgPicker.findViewById(ViewIds.color_panel_new)).colorBg);
        press(bgPicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.YELLOW, stored().getAltColor(0));
        // Changing the background leaves the saved text colour as it was.
        assertEquals(Color.RED, stored().getColor(0));

        // Colour theme from the spinner: "White on black".
        settings.colorSpinner.setSelection(2);
        // The spinner's selection listener runs from the looper, so the preview changes only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, settings.fontSizeText.getCurrentTextColor());

        // Progress bar: height level from its dialog, colour and highlight from the picker.
        click(settings, ViewIds.btn_setting_progressbar_height);
        // Item 3 of the height dialog is saved as level 3.
        choose(3);
        click(settings, ViewIds.btn_setting_progressbar_color);
        AlertDialog barPicker = latestDialog();
        ((ColorPickerView) barPicker.findViewById(ViewIds.color_picker_view)).setColor(Color.GREEN, true);
        press(barPicker, DialogInterface.BUTTON_POSITIVE);
        click(settings, ViewIds.btn_setting_highlight);
        AlertDialog hlPicker = latestDialog();
        ((ColorPickerView) hlPicker.findViewById(ViewIds.color_picker_view)).setColor(Color.MAGENTA, true);
        press(hlPicker, DialogInterface.BUTTON_POSITIVE);

        EnvSetting s = stored();
        assertEquals(19, s.getFontSize());
        assertEquals(1.6f, s.getLineSpacing(), 0.01f);
        assertEquals(2, s.getSelectedIndex());
        assertEquals(Color.WHITE, s.getSelectedColor());
        // Theme 2 selects white text on black; the yellow user background is saved but not
        // selected.
        assertEquals(Color.BLACK, s.getSelectedAltColor());
        assertEquals(3, s.getProgressbarHeight());
        assertEquals(Color.GREEN, s.getProgressbarColor());
        assertEquals(Color.MAGENTA, s.getHighlightColor());
    }

    @Test
    public void choiceAndSwitchSettingsAreStored() {
        ActivitySetting settings = openSettings();
        // Read mode: text with recorded audio, saved (no voice download).
        click(settings, ViewIds.btn_setting_tts_mode);
        choose(1);
        click(settings, ViewIds.btn_setting_view_mode);
        choose(1);
        click(settings, ViewIds.btn_setting_pageeffect);
        // One click on each switch flips it, which leaves both at 0 below.
        click(settings, ViewIds.btn_setting_showimage);
        // The orientation setting toggles between portrait and reverse portrait; the second click
        // flips it back, leaving the shared ActivityStart.orientation as it was.
        int orientation = ActivityStart.orientation;
        click(settings, ViewIds.btn_setting_orientation);
        assertEquals(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                settings.getRequestedOrientation());
        click(settings, ViewIds.btn_setting_orientation);

        EnvSetting s = stored();
        // Read mode item 1 is saved as border 1, the reading unit SpeechTest calls text with
        // recorded audio.
        assertEquals(1, s.getBorder());
        assertEquals(1, s.getViewMode());
        assertEquals(0, s.getPageEffect());
        assertEquals(0, s.getShowImage());

        // An audio-only book sets the reading unit for itself only; saving keeps the stored one.
        s.setMode(2);
        s.saveSettings();
        assertEquals(1, stored().getBorder());

        // For a zipped book (the reader sends "Compressed" 1) the read mode only shows a notice.
        Intent zipped = sentFromStart(ViewIds.btn_main_setting, ActivitySetting.class).putExtra("Compressed", 1);
        // Here the read-mode button opens a message dialog with the not-changeable notice instead
        // of the choice list.
        click(openSettings(zipped), ViewIds.btn_setting_tts_mode);
        assertEquals(settings.getString(Strings.activity_setting_readmodenotchange),
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void brightnessFollowsSystemOrSliderAndATouchWithoutMoveKeepsTheValue() {
        ActivitySetting settings = openSettings();
        assertTrue(settings.systemBrightnessCheck.isChecked());
        // The slider stays disabled while brightness follows the system; clearing the check
        // enables it and saves style 0.
        assertFalse(settings.seekBar.isEnabled());
        settings.systemBrightnessCheck.performClick();
        assertTrue(settings.seekBar.isEnabled());
        assertEquals(0, stored().getStyle());

        settings.seekBar.setProgress(70);
        // setProgress alone saves nothing, so the test calls the stop-tracking callback the way a
        // finished drag would.
        settings.seekBarListener.onStopTrackingTouch(settings.seekBar);
        assertEquals(70, stored().getBrightness());

        // Reopened: the slider shows 70; touching it without moving saves 70, not 0.
        settings = openSettings();
        assertEquals(70, settings.seekBar.getProgress());
        settings.seekBarListener.onStartTrackingTouch(settings.seekBar);
        settings.seekBarListener.onStopTrackingTouch(settings.seekBar);
        assertEquals(70, stored().getBrightness());
        // 70 on the slider is applied to the window as 70 / 100 = 0.7.
        assertEquals(0.7f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void backReturnsStateElevenAndTheReaderAppliesViewModeByRestarting() throws Exception {
        ActivityReader reader = BookOpenTest.open(TestBooks.book(TestBooks.daisy202(tmp.newFolder("b"), false), "ncc.html"));
        // Waits until the book's first heading is on screen, so the reader is fully open before
        // its menu is used.
        BookOpenTest.runUntil(() -> BookOpenTest.shownText(reader.mainContents).contains("Chapter One"));
        assertFalse(reader.isSimpleMode);

        // Punctuation alone does not restart the reader; it comes back through the back button.
        click(reader, ViewIds.btn_reader_menu_setting);
        Intent request = shadowOf(reader).getNextStartedActivity();
        ActivitySetting settings = openSettings(TestBooks.parcelled(request));
        click(settings, ViewIds.btn_setting_tts_readpunc);
        click(settings, ViewIds.btn_reader_setting_back);
        Intent back = TestBooks.parcelled(shadowOf(settings).getResultIntent());
        assertEquals(11, back.getIntExtra("app_state", -1));
        // Delivers the settings result to the reader as the system would after the settings screen
        // closes.
        shadowOf(reader).receiveResult(request, Activity.RESULT_OK, back);
        assertFalse(reader.isFinishing());

        // View mode "simple" through the back key: the reader closes with 19 and opens simple.
        click(reader, ViewIds.btn_reader_menu_setting);
        request = shadowOf(reader).getNextStartedActivity();
        settings = openSettings(TestBooks.parcelled(request));
        click(settings, ViewIds.btn_setting_view_mode);
        choose(1);
        // The back key goes through onKeyUp and sends the same result, app_state 11, as the back
        // button.
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        back = TestBooks.parcelled(shadowOf(settings).getResultIntent());
        assertEquals(11, back.getIntExtra("app_state", -1));
        shadowOf(reader).receiveResult(request, Activity.RESULT_OK, back);
        assertTrue(reader.isFinishing());
        assertEquals(19, shadowOf(reader).getResultIntent().getIntExtra("app_state", -1));
        ActivityReader again = BookOpenTest.open(TestBooks.book(TestBooks.daisy202(tmp.newFolder("c"), false), "ncc.html"));
        // A reader opened afterwards reads the saved view mode 1 and starts in simple mode.
        assertTrue(again.isSimpleMode);
    }

    @Test
    public void helpShowsTheShippedPageKeepsLinksAndReturnsNoFile() throws Exception {
        // The start screen's help button opens ActivityHelp; sentFromStart checks the target.
        sentFromStart(ViewIds.btn_main_help, ActivityHelp.class);
        // The library menu opens it too, with app_state 6, the library's own "file chosen" code.
        ActivityStart start = start();
        start.findViewById(ViewIds.btn_main_lib).performClick();
        ActivityLibrary lib = Robolectric.buildActivity(ActivityLibrary.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(lib).clickMenuItem(ViewIds.menu_lib_help);
        Intent request = shadowOf(lib).getNextStartedActivity();
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, TestBooks.parcelled(request)).setup().get();
        WebView web = (WebView) help.findViewById(ViewIds.web_help);
        assertEquals(help.homeUrl, shadowOf(web).getLastLoadedUrl());
        // Strips the asset URL prefix so the same page can be opened through the AssetManager and
        // its links checked.
        InputStream page = help.getAssets().open(help.homeUrl.substring("file:///android_asset/".length()));
        assertTrue(new String(page.readAllBytes(), "UTF-8").contains("href=\"#settings\""));

        String link = help.homeUrl + "#settings";
        // The client returns true and loads the link itself, so the last loaded URL is the
        // anchored link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        click(help, ViewIds.btn_help_home2);
        assertEquals(help.homeUrl, shadowOf(web).getLastLoadedUrl());

        // Closing sets no result: the library (which takes app_state 6 as a chosen file) gets no data.
        click(help, ViewIds.btn_help_back);
        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(help).getResultCode());
        assertNull(shadowOf(help).getResultIntent());
        // Passes the cancelled, empty result back to the library as the system would; no toast,
        // dialog or finish follows.
        shadowOf(lib).receiveResult(request, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(lib.isFinishing());
    }
}
