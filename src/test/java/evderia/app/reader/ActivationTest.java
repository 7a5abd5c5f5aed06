/*
 * Robolectric tests of activation and of the TTS engine gate on the settings screen. Each test
 * opens ActivitySetting from the start screen, points ttsStateHelper at a local SyncServerStub or
 * at a port with no listener, enters a code in the activation dialog and compares the next
 * dialog's message with a string resource. A failed activation must leave activationState at 0 and
 * create neither dlswmd1 nor dlswmd2.
 */
package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;

import stubs.SyncServerStub;

/** Issue 7 jobs 3-4: activation through SyncController to the refusing stand-in, and the TTS engine choice. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * Created fresh in setUp and closed in tearDown, so each test has its own server.
     */
    SyncServerStub server;

    @Before
    public void setUp() throws Exception {
        // Sets ANDROID_ID before any activity is built, so code that reads it during the test gets
        // this fixed value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Port 0 lets the OS pick a free port; the tests read the real one with getPort.
        server = new SyncServerStub(0).start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The settings screen as the start screen's settings button opens it. */
    static ActivitySetting openSettings() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        start.findViewById(ViewIds.btn_main_setting).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySetting.class, next).setup().get();
    }

    /** Clicks the activation button, types the code and presses OK; returns the answer's message. */
    static String activate(ActivitySetting setting, String code) throws Exception {
        setting.findViewById(ViewIds.btn_setting_activation).performClick();
        // The activation button must have made the code dialog the latest dialog.
        AlertDialog codeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(codeDialog).getView().findViewById(ViewIds.txt_activation_code);
        input.setText(code);
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 200 rounds of 50 ms, about 10 s, while the code dialog or the helper's
        // progress dialog is still the latest one. Each round idles the main looper so replies
        // posted by the network thread run.
        for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestDialog() == codeDialog
                || ShadowAlertDialog.getLatestDialog() == setting.ttsStateHelper.progressDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whatever dialog is latest after the wait is taken as the answer. On a timeout this is
        // still the code dialog, and the message check fails.
        AlertDialog answer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(answer).getMessage().toString();
    }

    static void assertNotActivated(ActivitySetting setting) {
        assertEquals(0, ActivityStart.activationState);
        assertFalse(new File(setting.getFilesDir(), "dlswmd1").exists());
        assertFalse(new File(setting.getFilesDir(), "dlswmd2").exists());
    }

    @Test
    public void activationCodeIsRefusedByTheServerAndNothingIsActivated() throws Exception {
        ActivitySetting setting = openSettings();
        setting.ttsStateHelper.host = "127.0.0.1";
        setting.ttsStateHelper.port = server.getPort();
        assertEquals(setting.getString(Strings.activity_setting_activation_error), activate(setting, "ABCD1234"));
        // The typed code is kept in lower case: ABCD1234 becomes abcd1234.
        assertEquals("abcd1234", setting.ttsStateHelper.userName);
        // A code longer than the request's 20-byte field is refused too.
        assertEquals(setting.getString(Strings.activity_setting_activation_error), activate(setting, "abcdefghij0123456789x"));
        assertNotActivated(setting);
    }

    @Test
    public void unreachableServerShowsTheNetworkError() throws Exception {
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so
        // the connection fails.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        ActivitySetting setting = openSettings();
        setting.ttsStateHelper.host = "127.0.0.1";
        setting.ttsStateHelper.port = port;
        assertEquals(setting.getString(Strings.activity_setting_network_error), activate(setting, "abcd"));
        assertNotActivated(setting);
    }

    @Test
    public void ttsEngineChoiceIsRefusedWhileNotActivated() {
        ActivitySetting setting = openSettings();
        // Without activation, the latest dialog after this click carries the activation_require
        // message.
        setting.findViewById(ViewIds.btn_setting_tts_select).performClick();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(notice);
        assertEquals(setting.getString(Strings.activity_setting_activation_require), shadowOf(notice).getMessage().toString());
    }
}
