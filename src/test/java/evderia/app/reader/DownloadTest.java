/*
 * Drives the online library's download screen end to end under Robolectric against a LibraryServer
 * that serves five DAISY 3 books from a temporary folder. setUp builds the books, makes Wi-Fi the
 * active network, starts the server with two books per page, points NetworkTask.serverUrl at it
 * and launches the start screen; tearDown stops the server. The helpers build on each other:
 * waitFor pumps the main looper while background requests finish, signIn completes the web login
 * by posting to the server directly and handing the redirect to the web view's client, and
 * openNovels and downloadAndReadNow walk further through the screens. The tests read
 * ActivityDownload.currentState to know which list is showing.
 */
package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.LibraryServer;

/** Issue 8, the online library, in the Korean locale against the library stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class DownloadTest {
    /**
     * Each test gets a fresh folder, so the server's books never carry over from an earlier test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    LibraryServer server;
    ActivityStart start;

    @Before
    public void setUp() throws Exception {
        // A fixed ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Paths are library/category/book: library 011001 has "novels" (three books) and "poems"
        // (one), and 011002 has "essays" (one), so the first library lists two categories.
        File books = tmp.newFolder("books");
        book(new File(books, "011001/novels/b1"), "Alpha Story", "Park");
        book(new File(books, "011001/novels/b2"), "Beta Story", "Lee");
        book(new File(books, "011001/novels/b3"), "Gamma Story", "Kim");
        book(new File(books, "011001/poems/b4"), "Beta Poems", "Choi");
        book(new File(books, "011002/essays/b5"), "Delta Essays", "Jung");
        // Wi-Fi is the default here; overMobileDataABookDownloadsOnlyWithTheSettingOn switches to
        // mobile data to get the refusal.
        connectTo(ConnectivityManager.TYPE_WIFI);
        server = new LibraryServer(books, 0);
        // With two books per page, the three novels span two pages: Alpha and Beta on page 1,
        // Gamma alone on page 2.
        server.pageSize = 2;
        // This static field is read by the app's requests, so it is set before the start screen is
        // built.
        NetworkTask.serverUrl = server.url();
        start = Robolectric.buildActivity(ActivityStart.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's setUp start its own.
        server.stop();
    }

    /** Makes a connected network of this type (ConnectivityManager.TYPE_*) the active one. */
    static void connectTo(int type) {
        // Replaces the active network the app reads with a connected one of the given type, marked
        // available.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void book(File dir, String title, String author) throws Exception {
        // Each book starts as the same DAISY 3 sample, so its OPF has the sample title and author
        // swapped for the given ones to give every book a distinct row.
        TestBooks.daisy3(dir, true, false);
        String opf = new String(Files.readAllBytes(new File(dir, "book.opf").toPath()), "UTF-8");
        TestBooks.write(dir, "book.opf", opf.replace("Sample Three", title).replace("Tester", author));
    }

    static void idle() {
        // Runs every task already queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 3000 rounds of idle plus a 10 ms sleep (about 30 s), giving server and network
        // threads time to post their results.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A condition still false after the last round fails the test here instead of letting it
        // hang.
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog shown(String text) {
        AlertDialog found = null;
        // Scans every dialog shown so far and keeps the last showing AlertDialog whose message
        // contains the text, or null if none does.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
                found = (AlertDialog) d;
        return found;
    }

    static AlertDialog dialogSaying(String text) throws Exception {
        // Waits for the dialog, then looks it up again, because the lambda cannot hand its result
        // out.
        waitFor(() -> shown(text) != null);
        return shown(text);
    }

    static String text(View v) {
        // Flattens a view tree depth-first into the text of each TextView, each followed by a
        // newline; other leaf views add nothing.
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The start screen's download button opens the download screen. */
    ActivityDownload openFromStart() {
        assertEquals(View.VISIBLE, start.findViewById(ViewIds.btn_main_lib_download).getVisibility());
        start.findViewById(ViewIds.btn_main_lib_download).performClick();
        // Robolectric records the started intent rather than running it, so the download screen is
        // built from that intent to keep its extras.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityDownload.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityDownload.class, next).setup().get();
    }

    /** The login page in the web view posts the account; its redirect goes back to the web view's client. */
    static void signIn(ActivityDownload d, String id, String pw) throws Exception {
        // State 5 is the one whose web view shows the login page.
        waitFor(() -> d.currentState == 5);
        WebView web = (WebView) d.findViewById(ViewIds.web_oauth);
        String page = shadowOf(web).getLastLoadedUrl();
        // Pulls the oauth_token query value out of the loaded URL: ".../x?oauth_token=abc&y=1"
        // gives "abc"; without a match the whole URL comes back.
        String token = page.replaceAll(".*oauth_token=([^&]*).*", "$1");
        new URL(page).openStream().close(); // what the web view loads
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkTask.serverUrl + "/newApp/oauth/login").openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // Only the callback is URL-encoded, because it is itself a URL inside a form value.
        c.getOutputStream().write(("oauth_token=" + token + "&auth_callback="
                + URLEncoder.encode(NetworkTask.serverUrl + "/newApp/oauth/authorizeCallback", "UTF-8")
                + "&id=" + id + "&pw=" + pw).getBytes("UTF-8"));
        assertEquals(302, c.getResponseCode());
        // A real web view would pass the redirect to its client; true means the client takes the
        // URL over, which leads the activity on to the library list.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
        // State 1 with an adapter set means the library list has arrived.
        waitFor(() -> d.currentState == 1 && d.listView.getAdapter() != null);
    }

    static View row(ActivityDownload d, int position) {
        // A null convertView makes the adapter build a fresh row, with its button listeners, on
        // each call.
        return d.listView.getAdapter().getView(position, null, d.listView);
    }

    static void clickRow(ActivityDownload d, int position) {
        // The position doubles as the item id.
        d.listView.performItemClick(row(d, position), position, position);
    }

    static String rowTitle(ActivityDownload d, int position) {
        return ((TextView) row(d, position).findViewById(ViewIds.txt_download_title2)).getText().toString();
    }

    /** Signs in and opens category "novels". */
    static void openNovels(ActivityDownload d) throws Exception {
        signIn(d, "tester", "test1234");
        // Row 0 of the library list is library 011001 and row 0 of its categories is "novels".
        clickRow(d, 0);
        waitFor(() -> d.currentState == 2);
        clickRow(d, 0);
        // Two books, because the page holds only two of the three novels.
        waitFor(() -> d.currentState == 3 && d.books.size() == 2);
    }

    /** Signs in, opens category "novels" and downloads its first book (Alpha Story); returns the reply to the start screen. */
    Intent downloadAndReadNow(ActivityDownload d) throws Exception {
        openNovels(d);
        row(d, 0).findViewById(ViewIds.btn_download_down).performClick();
        // Confirming the dialog that follows the download makes the screen finish with RESULT_OK
        // and a reply for the start screen.
        dialogSaying("지금 읽으시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        return shadowOf(d).getResultIntent();
    }

    ActivitySetting settings() {
        start.findViewById(ViewIds.btn_main_setting).performClick();
        // The settings screen is built from the intent the start screen's settings button started.
        return Robolectric.buildActivity(ActivitySetting.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The settings screen's login or logout button opens the download screen with "loginmode". */
    ActivityDownload fromSettings(int button) {
        ActivitySetting setting = settings();
        setting.findViewById(button).performClick();
        Intent open = shadowOf(setting).getNextStartedActivity();
        // The settings screen passes the clicked button's own view id as "loginmode".
        assertEquals(button, open.getIntExtra("loginmode", 0));
        return Robolectric.buildActivity(ActivityDownload.class, open).setup().get();
    }

    ActivityReader openReader(Book book) throws Exception {
        // Builds the reader straight from a Book parcel, bypassing the start screen.
        ActivityReader r = Robolectric.buildActivity(ActivityReader.class,
                new Intent(start, ActivityReader.class).putExtra("libInfo", book)).setup().get();
        return r;
    }

    @Test
    public void signInListsLibrariesCategoriesBooksSearchesPagesAndShowsDetails() throws Exception {
        ActivityDownload d = openFromStart();
        // a wrong password: the login page's script alert shows as a dialog, and OK lets the script go on
        waitFor(() -> d.currentState == 5);
        WebView web = (WebView) d.findViewById(ViewIds.web_oauth);
        boolean[] confirmed = { false };
        // onJsAlert is called directly as the page's script would trigger it; the JsResult's
        // callback records whether the alert was confirmed.
        shadowOf(web).getWebChromeClient().onJsAlert(web, NetworkTask.serverUrl + "/newApp/oauth/login",
                "아이디 또는 비밀번호가 맞지 않습니다.", new JsResult(r -> confirmed[0] = r.getResult()));
        dialogSaying("비밀번호가 맞지 않습니다").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button must confirm the JsResult, or the script would stay
        // blocked.
        assertTrue(confirmed[0]);
        signIn(d, "tester", "test1234");
        // Signing in stores key data for the account's books, checked here for b1.
        assertNotNull(ActivityDownload.findLibraryInfo(d, "b1").keyData);
        // The two rows are libraries 011001 and 011002.
        assertEquals(2, d.listView.getAdapter().getCount());
        clickRow(d, 0);
        waitFor(() -> d.currentState == 2 && d.groups.size() == 2);
        clickRow(d, 0);
        waitFor(() -> d.currentState == 3 && d.books.size() == 2);
        assertEquals("Alpha Story", rowTitle(d, 0));
        // Three novels at two per page give "1 / 2".
        assertEquals("1 / 2", ((TextView) d.pageNumView).getText().toString());

        d.findViewById(ViewIds.btn_download_nextpage).performClick();
        waitFor(() -> d.page == 2 && d.books.size() == 1);
        assertEquals("Gamma Story", rowTitle(d, 0));
        d.findViewById(ViewIds.btn_download_prevpage).performClick();
        waitFor(() -> d.page == 1 && d.books.size() == 2);
        // Tapping the page number opens pageDialog, where a typed page number is accepted with its
        // positive button.
        d.findViewById(ViewIds.txt_download_pagenum).performClick();
        idle();
        ((EditText) d.pageDialog.findViewById(ViewIds.edit_pagenum_input)).setText("2");
        d.pageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> d.page == 2 && d.books.size() == 1);

        // in a category the spinner orders by author
        d.searchSpinner.setSelection(1);
        d.findViewById(ViewIds.btn_download_find_start).performClick();
        waitFor(() -> d.sort == 1 && d.books.size() == 2 && rowTitle(d, 0).equals("Gamma Story"));
        d.onBackPressed();
        waitFor(() -> d.currentState == 2);

        // search everywhere by author; book rows show the author under the title
        d.searchEdit.setText("Lee");
        d.searchSpinner.setSelection(1);
        d.findViewById(ViewIds.btn_download_find_start).performClick();
        waitFor(() -> d.currentState == 12 && d.listView.getAdapter().getCount() == 1 && rowTitle(d, 0).equals("Beta Story"));
        assertEquals("Lee", ((TextView) row(d, 0).findViewById(ViewIds.txt_download_subtitle)).getText().toString());

        // Clicking a result opens the details, state 4.
        clickRow(d, 0);
        waitFor(() -> d.currentState == 4);
        assertEquals("Beta Story", ((TextView) d.findViewById(ViewIds.txt_download_title_info)).getText().toString());
        assertTrue(((TextView) d.findViewById(ViewIds.txt_download_bookinfo)).getText().toString().contains("Lee"));
        d.findViewById(ViewIds.btn_download_ok).performClick();
        // The negative answer declines reading now, so the screen stays open for the back presses
        // that follow.
        dialogSaying("지금 읽으시겠습니까?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        d.onBackPressed();
        // Back from details rebuilds the results list (list_download_main2 present again) and
        // keeps the single result.
        waitFor(() -> d.findViewById(ViewIds.list_download_main2) != null && d.currentState == 12 && d.books.size() == 1);
        d.onBackPressed();
        waitFor(() -> d.currentState == 2);

        // a search in a category is by title and stays in it, after details too
        clickRow(d, 0);
        waitFor(() -> d.currentState == 3 && d.books.size() == 2);
        d.searchEdit.setText("Beta");
        d.findViewById(ViewIds.btn_download_find_start).performClick();
        waitFor(() -> d.books.size() == 1 && rowTitle(d, 0).equals("Beta Story"));
        clickRow(d, 0);
        waitFor(() -> d.currentState == 4);
        d.onBackPressed();
        waitFor(() -> d.findViewById(ViewIds.list_download_main2) != null && d.currentState == 3 && d.books.size() == 1);
        d.onBackPressed();
        waitFor(() -> d.currentState == 2);

        // the second library signs in with ID and password and answers the JSON query API
        d.onBackPressed();
        waitFor(() -> d.currentState == 1);
        // Library 011002 asks for ID and password on a form, so state 6 is reached at once, with
        // no request.
        clickRow(d, 1);
        assertEquals(6, d.currentState);
        ((EditText) d.findViewById(ViewIds.edit_download_id)).setText("tester");
        d.loginPwEdit.setText("test1234");
        d.findViewById(ViewIds.btn_download_login_send).performClick();
        // queryApi becomes true once this library answers through the JSON query API.
        waitFor(() -> d.queryApi && d.currentState == 2);
        clickRow(d, 0);
        waitFor(() -> d.currentState == 3 && d.listView.getAdapter().getCount() == 1 && rowTitle(d, 0).equals("Delta Essays"));
        row(d, 0).findViewById(ViewIds.btn_download_down).performClick();
        dialogSaying("지금 읽으시겠습니까?");
        // The download is written into d.bookDir as book.ppf.
        assertTrue(new File(d.bookDir, "book.ppf").exists());
    }

    @Test
    public void downloadAddsBookReadsItNowAndReturnsToTheDownloadScreen() throws Exception {
        Intent reply = downloadAndReadNow(openFromStart());
        // app_state 17 tells the start screen to open the reader with the downloaded book.
        assertEquals(17, reply.getIntExtra("app_state", -1));
        Book book = reply.getParcelableExtra("libInfo");
        assertTrue(book.entryPath.endsWith(".ppf"));
        BookLibrary library = new BookLibrary(start);
        library.loadBooks();
        // The book must now be on the local shelf; the last character of filePath is dropped for
        // the lookup.
        assertNotNull(library.findBook(book.filePath.substring(0, book.filePath.length() - 1), book.entryPath));

        // Feeding the reply to the start screen as its result makes it start the reader.
        shadowOf(start).receiveResult(new Intent(start, ActivityDownload.class), Activity.RESULT_OK, reply);
        Intent toReader = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityReader.class.getName(), toReader.getComponent().getClassName());

        // leaving the reader hands dnlibinfo back, and the start screen reopens the same list
        ActivityReader r = Robolectric.buildActivity(ActivityReader.class, toReader).setup().get();
        // "Chapter One" shows only once the protected book has been decrypted and laid out.
        waitFor(() -> text(r.mainContents).contains("Chapter One"));
        r.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Leaving the reader replies with app_state 3, which makes the start screen reopen the
        // download screen.
        assertEquals(3, shadowOf(r).getResultIntent().getIntExtra("app_state", -1));
        shadowOf(start).receiveResult(toReader, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        Intent again = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityDownload.class.getName(), again.getComponent().getClassName());
        ActivityDownload d = Robolectric.buildActivity(ActivityDownload.class, again).setup().get();
        // The reopened screen returns to page 1 of "novels" without a new sign-in.
        waitFor(() -> d.currentState == 3 && d.books.size() == 2);
        assertEquals("Alpha Story", rowTitle(d, 0));
    }

    @Test
    public void overMobileDataABookDownloadsOnlyWithTheSettingOn() throws Exception {
        // With mobile data active and the use-mobile setting off, the download must be refused.
        connectTo(ConnectivityManager.TYPE_MOBILE);
        ActivityDownload d = openFromStart();
        openNovels(d);
        row(d, 0).findViewById(ViewIds.btn_download_down).performClick();
        dialogSaying("모바일 데이터 사용이 꺼져 있습니다").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal leaves no folder for b1.
        assertFalse(new File(d.bookFolder("b1")).exists());

        // Turning the setting on asks for confirmation in a dialog mentioning 3G/LTE; the download
        // screen still open picks up the new setting.
        settings().findViewById(ViewIds.btn_setting_usemobile).performClick();
        dialogSaying("3G/LTE").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        row(d, 0).findViewById(ViewIds.btn_download_down).performClick();
        dialogSaying("지금 읽으시겠습니까?");
        assertTrue(new File(d.bookFolder("b1"), "book.ppf").exists());
    }

    @Test
    public void protectedBookShowsItsTextOnlyWithTheUsersKeys() throws Exception {
        ActivityDownload first = openFromStart();
        Book book = downloadAndReadNow(first).getParcelableExtra("libInfo");
        ActivityReader r = openReader(book);
        waitFor(() -> text(r.mainContents).contains("Chapter One"));

        // another user's keys cannot open it
        signIn(fromSettings(ViewIds.btn_setting_login), "other", "other1234");
        ActivityReader r2 = openReader(book);
        dialogSaying("복호화 과정에 문제가 생겼습니다");
        assertTrue(!text(r2.mainContents).contains("Chapter One"));

        // no stored keys
        first.getSharedPreferences("DreamLibInfo", 0).edit().clear().commit();
        assertNull(ActivityDownload.findLibraryInfo(first, "b1").keyData);
        ActivityReader r3 = openReader(book);
        dialogSaying("개인정보가 없습니다");
        assertTrue(!text(r3.mainContents).contains("Chapter One"));
    }

    @Test
    public void logoutResetClearsTheLoginAndExitsReturnState16() throws Exception {
        // from the library's add-book list, and back to the library
        ActivityLibrary library = Robolectric.buildActivity(ActivityLibrary.class,
                new Intent(start, ActivityLibrary.class)).setup().get();
        ListView addList = (ListView) library.findViewById(ViewIds.list_addbook);
        addList.performItemClick(addList.getAdapter().getView(1, null, addList), 1, 1);
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(ActivityDownload.class.getName(), open.getComponent().getClassName());
        ActivityDownload d = Robolectric.buildActivity(ActivityDownload.class, open).setup().get();
        signIn(d, "tester", "test1234");
        // Back at the library list asks whether to end, and confirming finishes with app_state 16.
        d.onBackPressed();
        dialogSaying("종료").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(16, shadowOf(d).getResultIntent().getIntExtra("app_state", -1));
        assertTrue(d.isFinishing());
        // The library receives state 16 and stays open rather than finishing.
        shadowOf(library).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        idle();
        assertTrue(!library.isFinishing());

        ActivityDownload out = fromSettings(ViewIds.btn_setting_logout);
        // The logout button asks before resetting; confirming clears the stored login and the book
        // keys, checked next.
        dialogSaying("초기화하시겠습니까").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(ActivityDownload.loadLogin(out));
        assertNull(ActivityDownload.findLibraryInfo(out, "b1").keyData);
        dialogSaying("초기화하였습니다").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the completion dialog is confirmed, the screen finishes with app_state 16.
        assertEquals(16, shadowOf(out).getResultIntent().getIntExtra("app_state", -1));
        assertTrue(out.isFinishing());
    }
}
