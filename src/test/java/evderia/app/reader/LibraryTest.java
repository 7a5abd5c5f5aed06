/*
 * Exercises the local book library under Robolectric: shelf views, adding books through the file
 * viewer or a folder scan, the two-book limit, sorting, finding, deleting, opening and the menu.
 * books() puts DAISY books, a zip and a two-book folder on external storage and fixes the clock
 * and ANDROID_ID; tests seed the shelf files DTBBookLib.pref and DTBBookLibRecent.pref before
 * starting from ActivityStart. Robolectric only records started activities, so each recorded
 * intent is built into its activity by hand, and feed passes a finished activity's result back to
 * its launcher. idle runs the main looper after each step so posted work completes before the next
 * assertion.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Library jobs of issue 3, each from ActivityStart's library button (or a VIEW intent). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Absolute path of external storage, the file viewer's starting folder.
     */
    String root;
    /** Pref lines (id|>title|>author|>filePath|>entryPath) of two books in two folders. */
    String alpha, beta;
    /**
     * Intent of the child most recently started by library() or viewer(), passed back by feed as
     * the request the result answers.
     */
    Intent libRequest;

    @Before
    public void books() throws Exception {
        File r = Environment.getExternalStorageDirectory();
        root = r.getAbsolutePath();
        // Books holds Sea (DAISY 2.02), Three (DAISY 3) and z.zip; Pair holds One and Two, so a
        // scan of Pair finds two books.
        TestBooks.daisy202(new File(r, "Books/Sea"), false);
        TestBooks.daisy3(new File(r, "Books/Three"), true, false);
        // The zip's source is built in the cache folder so it does not appear on external storage;
        // z.zip stores it under "book/".
        File src = TestBooks.daisy202(new File(RuntimeEnvironment.getApplication().getCacheDir(), "zsrc"), false);
        TestBooks.zip(src, new File(r, "Books/z.zip"), "book/");
        TestBooks.daisy202(new File(r, "Pair/One"), false);
        TestBooks.daisy3(new File(r, "Pair/Two"), true, false);
        // Both books point at folders that do not exist; the folder view names them by the folder
        // above the book, "Books" for Alpha and "Other" for Beta.
        alpha = "1700000000002|>Alpha|>Zed|>" + root + "/Z/Books/A/|>ncc.html";
        beta = "1700000000001|>Beta|>Ann|>" + root + "/A/Other/B/|>ncc.html";
        // The clock is fixed so times the app records are the same on every run.
        SystemClock.setCurrentTimeMillis(1700000000000L);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b6a7");
    }

    static void seed(String name, String... lines) throws Exception {
        // The file starts with a newline and each line is followed by one: seed(n, a, b) writes
        // "\na\nb\n", and with no lines just "\n", which only makes the file exist.
        StringBuilder sb = new StringBuilder("\n");
        for (String l : lines) sb.append(l).append("\n");
        TestBooks.write(RuntimeEnvironment.getApplication().getFilesDir(), name, sb.toString());
    }

    static String pref(String name) throws Exception {
        // Reads back a file from the app's files folder, where the shelf files live.
        return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityStart start(Intent i) {
        return Robolectric.buildActivity(ActivityStart.class, i).setup().get();
    }

    static ActivityStart start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    ActivityLibrary library(ActivityStart s) {
        // The library activity is built from the intent the start screen's library button
        // recorded, which is kept as libRequest.
        s.findViewById(ViewIds.btn_main_lib).performClick();
        libRequest = shadowOf(s).getNextStartedActivity();
        ActivityLibrary lib = Robolectric.buildActivity(ActivityLibrary.class, libRequest).setup().get();
        // Lets the loading the library posts on creation finish before the first assertion.
        idle();
        return lib;
    }

    /** Hands from's result to to, as Android does when from finishes. */
    static void feed(Activity from, Activity to, Intent request) {
        // Passing the original request lets the receiving activity tell which child answered.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void click(ListView list, int p) {
        // Builds a fresh row for the position and clicks it with the position as id, then runs
        // whatever the click posted.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void back(Activity a) {
        // Both key down and key up are sent, so a handler on either one sees the back key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static String alert() {
        // Message of the most recent alert, whether or not it is still showing.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static List<String> rows(ActivityLibrary lib) {
        List<String> r = new ArrayList<>();
        // Adapter items are strings: book titles in the book views, folder names in the folder
        // view.
        for (int i = 0; i < lib.bookAdapter.getCount(); i++) r.add((String) lib.bookAdapter.getItem(i));
        return r;
    }

    static List<String> rows(ActivityFileViewer fv) {
        List<String> r = new ArrayList<>();
        for (FileItem f : fv.fileList) r.add(f.getTitle());
        return r;
    }

    /** Runs the main looper until a background task (scan, delete) has posted its end and it was handled. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of a 10 ms sleep then idle (about 10 s); the sleep comes first so the
        // background thread can post before the looper runs.
        for (int n = 0; n < 1000 && !done.getAsBoolean(); n++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(View v) {
        // A single-pointer down and up at the same point, read as a tap.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 20));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 20));
        idle();
    }

    /** Another app opens file: ActivityStart hands it to ActivityFileExecute, whose reply (state) goes back. */
    static ActivityStart openWith(File file, int state) {
        // A VIEW intent, as from another app; the start screen passes the file's URI on to
        // ActivityFileExecute as the "FileIntent" string extra.
        ActivityStart s = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        Intent req = shadowOf(s).getNextStartedActivity();
        assertEquals(Uri.fromFile(file).toString(), req.getStringExtra("FileIntent"));
        Activity fe = Robolectric.buildActivity(ActivityFileExecute.class, req).setup().get();
        // The replies seen here: 1 when the book is added and opened, 14 for an unsupported file,
        // 15 past the free limit.
        assertEquals(state, shadowOf(fe).getResultIntent().getIntExtra("app_state", -1));
        feed(fe, s, req);
        return s;
    }

    ActivityFileViewer viewer(ActivityLibrary lib) {
        // The add button opens the file viewer with app_state 6; libRequest is replaced so feed
        // answers the library's request, not the start screen's.
        click(lib, ViewIds.btn_lib_add);
        Intent i = shadowOf(lib).getNextStartedActivity();
        assertEquals(ActivityFileViewer.class.getName(), i.getComponent().getClassName());
        assertEquals(6, i.getIntExtra("app_state", -1));
        libRequest = i;
        return Robolectric.buildActivity(ActivityFileViewer.class, i).setup().get();
    }

    static MotionEvent touch(int action, int pointers, float x) {
        // Pointer i has id i, lies at y = 100 + 100 * i and shares x, so two pointers move side by
        // side horizontally.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = x;
            pc[i].y = 100 + 100 * i;
        }
        // Down time 0 and event time now; pressure and size 1, and no meta state, buttons, flags
        // or source.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pointers, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A two-finger swipe to the right over the menu bar (gesture 14). */
    static void swipeRight(ActivityLibrary lib) {
        View v = lib.menuLayout;
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 20));
        // The second finger goes down as pointer index 1, encoded in the action by the
        // pointer-index shift.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 20));
        // Twelve moves of 20 px each, x 40 to 260, carry both fingers right.
        for (int x = 40; x <= 260; x += 20) v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, x));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 260));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 260));
        // Advances the looper clock 300 ms so delayed gesture handling also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // Job 1
    @Test
    public void shelfOpensOnRecentAndSwitchesViews() throws Exception {
        // Alpha and Beta are on the shelf, and only Beta is in the recent list.
        seed("DTBBookLib.pref", alpha, beta);
        seed("DTBBookLibRecent.pref", beta);
        ActivityLibrary lib = library(start());
        // The library opens in view mode 0, recent books.
        assertEquals(0, lib.viewMode);
        assertEquals(str(Strings.activity_library_view_recent), lib.titleText.getText().toString());
        assertEquals(Arrays.asList("Beta"), rows(lib));
        // Spinner item 1 is view mode 1, all books.
        lib.viewSpinner.setSelection(1);
        idle();
        assertEquals(1, lib.viewMode);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(lib));
        // The swipe moves to view mode 2, folders.
        swipeRight(lib);
        assertEquals(2, lib.viewMode);
        assertEquals(Arrays.asList("Books", "Other"), rows(lib));
        // Right after the swipe a row click leaves the view as it is; only after a tap on the menu
        // bar does the next click open the folder, showing its books in view mode 3.
        click(lib.bookListView, 1);
        assertEquals(2, lib.viewMode);
        tap(lib.menuLayout);
        click(lib.bookListView, 1);
        assertEquals(3, lib.viewMode);
        assertEquals(Arrays.asList("Beta"), rows(lib));
        // Back from a folder's books returns to the folder list.
        back(lib);
        assertEquals(2, lib.viewMode);
        assertEquals(Arrays.asList("Books", "Other"), rows(lib));
    }

    // Job 2
    @Test
    public void addOneBookFromAZipWithTheFileViewer() throws Exception {
        ActivityLibrary lib = library(start());
        ActivityFileViewer fv = viewer(lib);
        assertEquals(root, fv.currentPath);
        // Folders are shown in brackets and files without.
        assertEquals(Arrays.asList("[Books]", "[Pair]"), rows(fv));
        ListView list = (ListView) fv.findViewById(ViewIds.list_file);
        click(list, 0);
        assertEquals(Arrays.asList("[Sea]", "[Three]", "z.zip"), rows(fv));
        click(list, 2);
        // Clicking a zip lists its entries as the viewer's rows.
        assertEquals(Arrays.asList("book/ncc.html"), rows(fv));
        click(fv, ViewIds.btn_up);
        // Up from inside the zip returns to the folder holding it.
        assertEquals(root + "/Books", fv.currentPath);
        // The internal button jumps back to the storage root.
        click(fv, ViewIds.btn_internal);
        assertEquals(Arrays.asList("[Books]", "[Pair]"), rows(fv));
        click(list, 0);
        click(list, 2);
        click(list, 0);
        // Clicking the zip entry asks for confirmation; OK closes the viewer with its result.
        ok();
        Intent res = shadowOf(fv).getResultIntent();
        // app_state 6 means one book; the path extra ("bookForderPath") is the zip and the entry
        // extra is the file inside it.
        assertEquals(6, res.getIntExtra("app_state", -1));
        assertEquals(root + "/Books/z.zip", res.getStringExtra("bookForderPath"));
        assertEquals("book/ncc.html", res.getStringExtra("bookEntryFile"));
        feed(fv, lib, libRequest);
        // After adding, the library shows all books, view mode 1.
        assertEquals(1, lib.viewMode);
        assertEquals(Arrays.asList("Sample 202"), rows(lib));
        assertEquals(str(Strings.activity_library_addbook_complete), ShadowToast.getTextOfLatestToast());
        // The shelf line keeps the zip as the book's path and the entry inside it as the entry
        // file.
        assertTrue(pref("DTBBookLib.pref").contains("|>Sample 202|>Tester|>" + root + "/Books/z.zip|>book/ncc.html\n"));
    }

    /** A device with a removable card (Robolectric gives one storage volume only). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class CardShadow extends ShadowContextImpl {
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The card's files folder sits at card/Android/data/evderia.app.reader/files, the form
            // a removable volume reports.
            return new File[] {getExternalFilesDir(type), new File(card, "Android/data/evderia.app.reader/files")};
        }
    }

    @Test
    @Config(shadows = CardShadow.class)
    public void externalButtonOpensTheRemovableCard() throws Exception {
        CardShadow.card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        TestBooks.daisy202(new File(CardShadow.card, "Audio"), false);
        ActivityFileViewer fv = viewer(library(start()));
        click(fv, ViewIds.btn_external);
        // The external button opens the card's root, the card path with the app's own files path
        // removed.
        assertEquals(CardShadow.card.getAbsolutePath(), fv.currentPath);
        assertEquals(Arrays.asList("[Audio]"), rows(fv));
        click(fv, ViewIds.btn_up);
        // Up at the card root stays there.
        assertEquals(CardShadow.card.getAbsolutePath(), fv.currentPath);
    }

    @Test
    public void addingTheSameFolderBookTwiceIsRefused() throws Exception {
        ActivityLibrary lib = library(start());
        // Book Three is added through the viewer twice: Books, then Three, then its book.opf.
        for (int n = 0; n < 2; n++) {
            ActivityFileViewer fv = viewer(lib);
            ListView list = (ListView) fv.findViewById(ViewIds.list_file);
            click(list, 0);
            click(list, 1);
            assertEquals(Arrays.asList("book.opf"), rows(fv));
            click(list, 0);
            ok();
            feed(fv, lib, libRequest);
        }
        // The second add is refused with an alert and the shelf keeps one copy.
        assertEquals(str(Strings.activity_library_addbook_already), alert());
        assertEquals(Arrays.asList("Sample Three"), rows(lib));
    }

    // Job 3
    @Test
    public void addEveryBookOfAFolder() throws Exception {
        ActivityLibrary lib = library(start());
        ActivityFileViewer fv = viewer(lib);
        ListView list = (ListView) fv.findViewById(ViewIds.list_file);
        // Row 1 at the root is Pair; its add button asks to add every book inside it.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(ViewIds.btn_fileviewer_add).performClick();
        ok();
        Intent res = shadowOf(fv).getResultIntent();
        // app_state 7 means a folder scan, with the folder in "bookForderPath".
        assertEquals(7, res.getIntExtra("app_state", -1));
        assertEquals(root + "/Pair", res.getStringExtra("bookForderPath"));
        feed(fv, lib, libRequest);
        // The scan runs on its own thread and ends with the completion toast.
        waitFor(() -> str(Strings.activity_library_addbook_complete).equals(ShadowToast.getTextOfLatestToast()));
        List<String> titles = rows(lib);
        titles.sort(null);
        assertEquals(Arrays.asList("Sample 202", "Sample Three"), titles);
        lib.setViewMode(2);
        // Both books share one folder, Pair.
        assertEquals(Arrays.asList("Pair"), rows(lib));
    }

    @Test
    public void cancelOfTheScanAsksThenResumesOrStops() throws Exception {
        ActivityLibrary lib = library(start());
        CountDownLatch held = new CountDownLatch(1);
        // The scan (on its own thread) is held after its first book until the dialogs are answered.
        lib.bookStore = new BookLibrary(lib) {
            @Override
            public void addBookFromFile(String filePath, String entryPath) {
                super.addBookFromFile(filePath, entryPath);
                try {
                    held.await();
                } catch (InterruptedException e) {
                }
            }
        };
        click(lib, ViewIds.btn_lib_add);
        shadowOf(lib).receiveResult(shadowOf(lib).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("app_state", 7).putExtra("bookForderPath", root + "/Pair"));
        AlertDialog progress = lib.bookStore.progressDialog;
        // Cancel on the progress dialog first asks whether to stop.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(str(Strings.dtblibrary_addbook_folder_cancel_iscancel), alert());
        // Declining the question resumes the scan, with the progress dialog still up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(progress.isShowing());
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // This time stopping is confirmed.
        ok();
        // Releasing the latch lets the scan end after its first book, so one book is on the shelf.
        held.countDown();
        waitFor(() -> str(Strings.activity_library_addbook_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lib.bookStore.bookCount());
    }

    // Job 4
    @Test
    public void freeVersionRefusesTheFileViewerPastTwoBooks() throws Exception {
        // With two books already on the shelf the add button refuses, and no file viewer starts.
        seed("DTBBookLib.pref", alpha, beta);
        ActivityLibrary lib = library(start());
        click(lib, ViewIds.btn_lib_add);
        assertEquals(str(Strings.ver_free_add_book_max), alert());
        assertNull(shadowOf(lib).getNextStartedActivity());
    }

    @Test
    public void freeVersionStopsAFolderScanAtTwoBooks() throws Exception {
        ActivityLibrary lib = library(start());
        ActivityFileViewer fv = viewer(lib);
        ListView list = (ListView) fv.findViewById(ViewIds.list_file);
        // Row 0 is Books, whose scan would find Sea, Three and the zip's book.
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.btn_fileviewer_add).performClick();
        ok();
        feed(fv, lib, libRequest);
        // The progress dialog is replaced by the limit alert when the scan stops.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != lib.bookStore.progressDialog);
        assertEquals(str(Strings.ver_free_add_book_max), alert());
        // The scan stops at two books, the free limit.
        assertEquals(2, rows(lib).size());
    }

    @Test
    public void freeVersionRefusesOpenWithPastTwoBooks() throws Exception {
        seed("DTBBookLib.pref", alpha, beta);
        // Opening a file with a full shelf replies with state 15.
        ActivityStart s = openWith(new File(root, "Books/Three/book.opf"), 15);
        assertEquals(str(Strings.ver_free_add_book_max), alert());
        ok();
        // After the alert is confirmed the start screen finishes and the book is not added.
        assertTrue(s.isFinishing());
        assertFalse(pref("DTBBookLib.pref").contains("Sample Three"));
    }

    // Job 5
    @Test
    public void sortCyclesInAllFoldersAndAFolder() throws Exception {
        // Seeded Beta first, so any order the test sees comes from sorting.
        seed("DTBBookLib.pref", beta, alpha);
        ActivityLibrary lib = library(start());
        // Each press moves to the next order and toasts its name: title, author, time, then title
        // again.
        int[] toasts = {Strings.activity_library_sort_title, Strings.activity_library_sort_author,
                Strings.activity_library_sort_time, Strings.activity_library_sort_title};
        // By title Alpha before Beta; by author Ann (Beta) before Zed (Alpha); by time Alpha, the
        // book with the larger leading number, first.
        String[][] orders = {{"Alpha", "Beta"}, {"Beta", "Alpha"}, {"Alpha", "Beta"}, {"Alpha", "Beta"}};
        for (int n = 0; n < 4; n++) {
            click(lib, ViewIds.btn_lib_sort);
            assertEquals(str(toasts[n]), ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList(orders[n]), rows(lib));
        }
        lib.setViewMode(2);
        click(lib, ViewIds.btn_lib_sort);
        assertEquals(str(Strings.activity_library_sort_folderpath), ShadowToast.getTextOfLatestToast());
        // By folder path Other (root/A/Other) comes before Books (root/Z/Books); by folder name
        // Books comes first.
        assertEquals(Arrays.asList("Other", "Books"), rows(lib));
        click(lib, ViewIds.btn_lib_sort);
        assertEquals(str(Strings.activity_library_sort_foldername), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Books", "Other"), rows(lib));
        // Row 0 is now Books; inside a folder the sort cycles book orders again, starting here at
        // author.
        click(lib.bookListView, 0);
        click(lib, ViewIds.btn_lib_sort);
        assertEquals(str(Strings.activity_library_sort_author), ShadowToast.getTextOfLatestToast());
        click(lib, ViewIds.btn_lib_sort);
        assertEquals(str(Strings.activity_library_sort_title), ShadowToast.getTextOfLatestToast());
        lib.setViewMode(0);
        // Sorting is disabled in the recent view.
        assertFalse(lib.sortButton.isEnabled());
    }

    // Job 6
    @Test
    public void findFiltersByTitleUntilEnded() throws Exception {
        seed("DTBBookLib.pref", alpha, beta);
        ActivityLibrary lib = library(start());
        click(lib, ViewIds.btn_lib_find);
        assertEquals(View.VISIBLE, lib.findLayout.getVisibility());
        // "ALP" finds Alpha, so matching ignores case.
        lib.findEditText.setText("ALP");
        click(lib, ViewIds.btn_lib_find_start);
        assertEquals(Arrays.asList("Alpha"), rows(lib));
        click(lib, ViewIds.btn_lib_find_end);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(lib));
        click(lib, ViewIds.btn_lib_find);
        lib.findEditText.setText("et");
        // The keyboard's done action starts the search too; "et" matches inside "Beta".
        lib.findEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Arrays.asList("Beta"), rows(lib));
        back(lib);
        // Back ends the search: findState returns to 0 and the full list comes back.
        assertEquals(0, lib.findState);
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(lib));
    }

    void deleteChecked(ActivityLibrary lib, int position) throws Exception {
        // Edit mode, check one row, press OK, confirm the delete alert, then wait for editMode to
        // drop to 0 when the background delete ends.
        click(lib, ViewIds.btn_lib_edit);
        click(lib.bookListView, position);
        click(lib, ViewIds.btn_lib_edit_ok);
        assertEquals(str(Strings.activity_library_select_delbook), alert());
        ok();
        waitFor(() -> lib.editMode == 0);
    }

    @Test
    public void tappingACheckedRowAgainUnchecksIt() throws Exception {
        seed("DTBBookLib.pref", alpha, beta);
        ActivityLibrary lib = library(start());
        click(lib, ViewIds.btn_lib_edit);
        click(lib.bookListView, 0);
        // A second tap on a checked row unchecks it, leaving nothing selected.
        click(lib.bookListView, 0);
        assertEquals(0, lib.selectedItems.size());
    }

    @Test
    public void zeroLengthShelfFileLoadsNoBooks() throws Exception {
        TestBooks.write(RuntimeEnvironment.getApplication().getFilesDir(), "DTBBookLib.pref", "");
        BookLibrary store = new BookLibrary(RuntimeEnvironment.getApplication());
        // Loading runs on a daemon thread joined for at most 5 s, so a load that never ends on an
        // empty file fails the assertion instead of hanging the run.
        Thread t = new Thread(store::loadBooks);
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
        assertEquals(0, store.bookCount());
    }

    // Job 7
    @Test
    public void deleteCheckedBookFromAll() throws Exception {
        seed("DTBBookLib.pref", alpha, beta);
        seed("DTBBookLibRecent.pref", alpha);
        ActivityLibrary lib = library(start());
        // In view mode 1 row 0 and getBook(0) are Alpha.
        lib.setViewMode(1);
        Book a = lib.bookStore.getBook(0);
        // Alpha's two bookmark files are created so their removal can be checked.
        seed(a.markFile);
        seed(a.audioMarkFile);
        deleteChecked(lib, 0);
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath(a.markFile).exists());
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath(a.audioMarkFile).exists());
        assertEquals(str(Strings.activity_library_delbook_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Beta"), rows(lib));
        // Both shelf files are rewritten in the seed format, without the deleted book.
        assertEquals("\n" + beta + "\n", pref("DTBBookLib.pref"));
        assertEquals("\n", pref("DTBBookLibRecent.pref"));
    }

    @Test
    public void deleteFromRecentKeepsTheBookAndFromFoldersTakesTheFolder() throws Exception {
        seed("DTBBookLib.pref", alpha, beta);
        seed("DTBBookLibRecent.pref", alpha);
        ActivityLibrary lib = library(start());
        // In the recent view a delete removes only the recent entry; the shelf keeps both books.
        deleteChecked(lib, 0);
        assertEquals(0, lib.bookStore.recentCount());
        assertEquals("\n" + alpha + "\n" + beta + "\n", pref("DTBBookLib.pref"));
        lib.setViewMode(2);
        // In the folder view row 1 is Other, Beta's folder, so deleting it removes Beta from the
        // shelf.
        deleteChecked(lib, 1);
        assertEquals(Arrays.asList("Books"), rows(lib));
        assertEquals("\n" + alpha + "\n", pref("DTBBookLib.pref"));
    }

    @Test
    public void downloadFolderIsNamedAndABookDeletedInItLeavesNoFiles() throws Exception {
        // A book under the app's download folder, where downloads are saved.
        File dir = TestBooks.daisy3(new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/h01_daisy"), true, false);
        seed("DTBBookLib.pref", "1700000000003|>Gamma|>Kim|>" + dir.getAbsolutePath() + "/|>book.opf");
        ActivityLibrary lib = library(start());
        lib.setViewMode(2);
        View row = lib.bookAdapter.getView(0, null, lib.bookListView);
        // That folder is shown under the download folder's display name, not its own name.
        assertEquals(str(Strings.activity_library_downloadfoldername), ((TextView) row.findViewById(ViewIds.book_title)).getText().toString());
        click(lib.bookListView, 0);
        deleteChecked(lib, 0);
        // Deleting a downloaded book also removes its files.
        assertFalse(dir.exists());
    }

    @Test
    public void folderDeleteConfirmActsOnTheFolder() throws Exception {
        seed("DTBBookLib.pref", beta, alpha);
        ActivityLibrary lib = library(start());
        lib.setViewMode(2);
        // The listener reads the row's position from the BookViewHolder tag, so a bare view with a
        // tag is enough to press row 0's delete button.
        View v = new View(lib);
        BookViewHolder h = new BookViewHolder(lib);
        h.position = 0;
        v.setTag(h);
        lib.buttonClickListener.onClick(v);
        // Row 0 of the folder list is Books, so Alpha goes; after the confirmation the library
        // moves to view mode 1.
        assertEquals(str(Strings.activity_library_delbook_folder), alert());
        ok();
        waitFor(() -> lib.viewMode == 1);
        assertEquals(Arrays.asList("Beta"), rows(lib));
        assertEquals("\n" + beta + "\n", pref("DTBBookLib.pref"));
    }

    // Job 8
    @Test
    public void openABookAddsItToRecentAndStartsTheReader() throws Exception {
        seed("DTBBookLib.pref", alpha);
        ActivityStart s = start();
        ActivityLibrary lib = library(s);
        click(lib.bookListView, 0);
        // A row click shows the confirm panel with the book's title and author.
        assertEquals(View.VISIBLE, lib.confirmLayout.getVisibility());
        assertEquals("Alpha", lib.bookInfoTitle.getText().toString());
        assertEquals("Zed", lib.bookInfoAuthor.getText().toString());
        click(lib, ViewIds.btn_lib_cancel);
        assertEquals(View.VISIBLE, lib.mainListLayout.getVisibility());
        click(lib.bookListView, 0);
        back(lib);
        // Back also closes the confirm panel.
        assertEquals(View.INVISIBLE, lib.confirmLayout.getVisibility());
        click(lib.bookListView, 0);
        click(lib, ViewIds.btn_lib_ok);
        // OK replies app_state 1 and puts the book in the recent file.
        assertEquals(1, shadowOf(lib).getResultIntent().getIntExtra("app_state", -1));
        assertEquals("\n" + alpha + "\n", pref("DTBBookLibRecent.pref"));
        feed(lib, s, libRequest);
        Intent reader = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityReader.class.getName(), reader.getComponent().getClassName());
        // The start screen opens the reader with the chosen book, checked by its id.
        assertEquals("1700000000002", ((Book) reader.getParcelableExtra("libInfo")).getId());
    }

    // Job 9
    @Test
    public void openWithAddsAGoodFileAndRefusesAnUnsupportedOne() throws Exception {
        for (int n = 0; n < 2; n++) {
            // Opening Sea's ncc.html adds it and opens the reader, done twice to check it is not
            // stored twice.
            ActivityStart s = openWith(new File(root, "Books/Sea/ncc.html"), 1);
            Intent reader = shadowOf(s).getNextStartedActivity();
            assertEquals(ActivityReader.class.getName(), reader.getComponent().getClassName());
            assertEquals("Sample 202", ((Book) reader.getParcelableExtra("libInfo")).getTitle());
        }
        // "\nline\n" splits into an empty first item and the line (the trailing empty item is
        // dropped), so 2 means one book.
        assertEquals(2, pref("DTBBookLib.pref").split("\n").length);
        File upper = new File(root, "Books/Z.ZIP");
        Files.copy(new File(root, "Books/z.zip").toPath(), upper.toPath());
        // The same zip under an upper-case name is refused with state 14 and not stored.
        ActivityStart s = openWith(upper, 14);
        assertEquals(2, pref("DTBBookLib.pref").split("\n").length);
        assertEquals(str(Strings.activity_start_book_not_support), alert());
        ok();
        assertTrue(s.isFinishing());
    }

    // Job 10
    @Test
    public void menuOpensSettingsAndHelpAndButtonsLeave() throws Exception {
        ActivityStart s = start();
        ActivityLibrary lib = library(s);
        click(lib, ViewIds.btn_lib_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's setting item opens ActivitySetting with the current EnvSetting.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(ViewIds.menu_lib_setting));
        Intent i = shadowOf(lib).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getParcelableExtra("EnvSetting") instanceof EnvSetting);
        // Help comes from the options menu and opens ActivityHelp.
        shadowOf(lib).clickMenuItem(ViewIds.menu_lib_help);
        assertEquals(ActivityHelp.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
        click(lib, ViewIds.btn_lib_back);
        // The back button replies 1: the start screen stays open and starts nothing.
        assertEquals(1, shadowOf(lib).getResultIntent().getIntExtra("app_state", -1));
        feed(lib, s, libRequest);
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());
        lib = library(s);
        click(lib, ViewIds.btn_lib_end);
        // The end button replies 2, which makes the start screen finish.
        assertEquals(2, shadowOf(lib).getResultIntent().getIntExtra("app_state", -1));
        feed(lib, s, libRequest);
        assertTrue(s.isFinishing());
    }
}
