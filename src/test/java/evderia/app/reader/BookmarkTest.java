/*
 * Robolectric tests of bookmarks, audio bookmarks and the table of contents. Each test builds a
 * book with TestBooks in a temporary folder, opens it through the start screen's library button
 * with a library result delivered directly, and then drives the reader's buttons. List screens are
 * built from the intent the reader started, and their result is fed back with reply. Mark files
 * are compared as exact text: a blank first line, then lines of three fields separated by |>. The
 * first of these lines is never listed, but getMarkCount counts it.
 */
package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: bookmarks, audio bookmarks and the table of contents, from a book opened in the reader. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    /**
     * A fresh folder per test holds the generated book files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 400 times, idling the main looper and sleeping 10 ms each time, about 4 s of
     * real time. The final assert fails the test if done is still false.
     */
    static void pump(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Library reply (app_state 1 + libInfo) to ActivityStart, which starts the reader; waits for the book to load. */
    static ActivityReader open(Book book) throws Exception {
        // The library button starts the library screen. Its intent is answered directly with
        // app_state 1 and the book as libInfo, which makes ActivityStart start the reader.
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        start.findViewById(ViewIds.btn_main_lib).performClick();
        Intent lib = shadowOf(start).getNextStartedActivity();
        shadowOf(start).receiveResult(lib, Activity.RESULT_OK, new Intent().putExtra("app_state", 1).putExtra("libInfo", book));
        ActivityReader reader = Robolectric.buildActivity(ActivityReader.class, TestBooks.parcelled(shadowOf(start).getNextStartedActivity())).setup().get();
        // Loading counts as done once the reader's progressDialog exists and is hidden. If the
        // dialog is never created, pump times out.
        pump(() -> reader.progressDialog != null && !reader.progressDialog.isShowing());
        return reader;
    }

    static <T extends Activity> T startedFrom(Activity from, Class<T> cls) {
        // peek leaves the intent queued, so reply can later take it with getNextStartedActivity as
        // the request being answered. Call startedFrom before reply.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, TestBooks.parcelled(next)).setup().get();
    }

    /** Feeds the result of a list screen back to the reader, as Android does when the screen finishes. */
    static Intent reply(ActivityReader reader, Activity list) {
        Intent result = shadowOf(list).getResultIntent();
        // receiveResult delivers the list screen's result code and intent to the reader's
        // onActivityResult.
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), shadowOf(list).getResultCode(), result);
        return result;
    }

    static View row(ListView list, int position) {
        // getView with no recycled view builds a fresh row from the adapter, so rows can be
        // checked without layout.
        return list.getAdapter().getView(position, null, list);
    }

    static void confirmDelete(View row, int deleteId) {
        // Clicks the row's delete control, accepts the confirm dialog, then idles the looper so
        // work posted by the delete runs.
        row.findViewById(deleteId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast(Activity a, int id) {
        return a.getString(id);
    }

    static String marks(Activity a, String name) throws Exception {
        // Reads the mark file from the app's private files as text in the platform charset.
        return new String(Files.readAllBytes(a.getFileStreamPath(name).toPath()));
    }

    Book textBook() throws Exception {
        return TestBooks.book(TestBooks.daisy202(tmp.newFolder("d202"), false), "ncc.html");
    }

    @Test
    public void markButtonAddsMarkAndRefusesSecondAtSamePlace() throws Exception {
        ActivityReader reader = open(textBook());
        reader.findViewById(ViewIds.btn_reader_menu_mark).performClick();
        assertEquals(toast(reader, Strings.activity_reader_bookmark_add), ShadowToast.getTextOfLatestToast());
        // Starting from no mark file, one click leaves a blank line and two 0|>0|>0 lines, and
        // getMarkCount counts both.
        assertEquals("\n0|>0|>0\n0|>0|>0\n", marks(reader, reader.libInfo.markFile));
        // A second click at the same place only shows a toast; the count stays 2.
        reader.findViewById(ViewIds.btn_reader_menu_mark).performClick();
        assertEquals(toast(reader, Strings.activity_reader_bookmark_already), ShadowToast.getTextOfLatestToast());
        assertEquals(2, reader.libInfo.getMarkCount());
    }

    @Test
    public void markButtonRefusesTheHundredthMark() throws Exception {
        Book book = textBook();
        StringBuilder file = new StringBuilder("\n");
        // Writes 100 distinct lines, such as 0|>2|>6 for i = 6. With these, getMarkCount is 100
        // and the button refuses to add another.
        for (int i = 0; i < 100; i++) {
            file.append("0|>" + (i % 4) + "|>" + i + "\n");
        }
        TestBooks.write(RuntimeEnvironment.getApplication().getFilesDir(), book.markFile, file.toString());
        ActivityReader reader = open(book);
        reader.findViewById(ViewIds.btn_reader_menu_mark).performClick();
        assertEquals(toast(reader, Strings.activity_reader_bookmark_max), ShadowToast.getTextOfLatestToast());
        assertEquals(100, reader.libInfo.getMarkCount());
    }

    @Test
    public void markListShowsMarksAndPickingOneMovesTheReader() throws Exception {
        Book book = textBook();
        TestBooks.write(RuntimeEnvironment.getApplication().getFilesDir(), book.markFile, "\n0|>0|>0\n0|>3|>0\n");
        ActivityReader reader = open(book);
        reader.findViewById(ViewIds.btn_reader_menu_marklist).performClick();
        ActivityBookMark list = startedFrom(reader, ActivityBookMark.class);
        ListView listView = list.findViewById(ViewIds.list_bookmark);
        // The first entry is not listed, so two entries give one row: the 0|>3|>0 mark, titled
        // Section Two.
        assertEquals(1, listView.getAdapter().getCount());
        View row = row(listView, 0);
        assertEquals("Section Two", ((TextView) row.findViewById(ViewIds.bookmark_title)).getText().toString());
        String label = ((TextView) row.findViewById(ViewIds.bookmark_percent)).getText().toString();
        // The label ends with the page word when the reader paginates, and with a percent sign
        // otherwise.
        assertTrue(label, label.endsWith(reader.reader.paginated ? list.getString(Strings.common_page) : "%"));

        listView.performItemClick(row, 0, 0);
        Intent result = reply(reader, list);
        // app_state 8 tags the mark list's result. retval_int is 1 for row 0, one past its list
        // position, and the reader then sits at paragraphIndex 3.
        assertEquals(8, result.getIntExtra("app_state", -1));
        assertEquals(1, result.getIntExtra("retval_int", -1));
        assertEquals(3, reader.reader.paragraphIndex);
        assertEquals(toast(reader, Strings.activity_reader_bookmark_move), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteConfirmRemovesTheMarkFromFileAndList() throws Exception {
        Book book = textBook();
        TestBooks.write(RuntimeEnvironment.getApplication().getFilesDir(), book.markFile, "\n0|>0|>0\n0|>1|>0\n0|>3|>0\n");
        ActivityReader reader = open(book);
        reader.findViewById(ViewIds.btn_reader_menu_marklist).performClick();
        ActivityBookMark list = startedFrom(reader, ActivityBookMark.class);
        ListView listView = list.findViewById(ViewIds.list_bookmark);
        // Deleting row 0 drops 0|>1|>0, leaving the unlisted 0|>0|>0 line and 0|>3|>0.
        confirmDelete(row(listView, 0), ViewIds.btn_bookmark_del);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("\n0|>0|>0\n0|>3|>0\n", marks(list, book.markFile));
        // The end button closes the list with "nothing picked"; the reader reloads its marks.
        list.findViewById(ViewIds.btn_bookmark_end1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(-1, reply(reader, list).getIntExtra("retval_int", 0));
        // Reopening the list still shows one row, so the deletion was written to the file, not
        // just removed from the adapter.
        reader.findViewById(ViewIds.btn_reader_menu_marklist).performClick();
        list = startedFrom(reader, ActivityBookMark.class);
        assertEquals(1, ((ListView) list.findViewById(ViewIds.list_bookmark)).getAdapter().getCount());
    }

    @Test
    public void audioMarkListPicksAndDeletesTimeMarks() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder("audio"), true);
        TestBooks.registerAudio(dir);
        ActivityReader reader = open(TestBooks.book(dir, "ncc.html"));
        reader.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        // idleFor advances the main looper clock by 1600 ms, so playback moves past one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        reader.findViewById(ViewIds.btn_reader_navi_audio_mark).performClick();
        assertEquals(toast(reader, Strings.activity_reader_bookmark_add), ShadowToast.getTextOfLatestToast());
        // A second mark at the same time is refused, as with a text mark.
        reader.findViewById(ViewIds.btn_reader_navi_audio_mark).performClick();
        assertEquals(toast(reader, Strings.activity_reader_bookmark_already), ShadowToast.getTextOfLatestToast());

        reader.findViewById(ViewIds.btn_reader_navi_audio_marklist).performClick();
        ActivityAudioBookMark list = startedFrom(reader, ActivityAudioBookMark.class);
        ListView listView = list.findViewById(ViewIds.list_bookmark);
        View row = row(listView, 0);
        // The mark shows as 00:00:01 after 1600 ms, and picking it sets segmentOffset to 1000, not
        // 1600.
        assertEquals("00:00:01", ((TextView) row.findViewById(ViewIds.audiobookmark_title)).getText().toString());
        listView.performItemClick(row, 0, 0);
        Intent result = reply(reader, list);
        // app_state 9 tags the audio mark list's result; picking a mark leaves playback running,
        // with playState 1.
        assertEquals(9, result.getIntExtra("app_state", -1));
        assertEquals(1, result.getIntExtra("retval_int", -1));
        assertEquals(1, reader.playState);
        assertEquals(1000, reader.reader.segmentOffset);

        reader.findViewById(ViewIds.btn_reader_navi_audio_marklist).performClick();
        list = startedFrom(reader, ActivityAudioBookMark.class);
        listView = list.findViewById(ViewIds.list_bookmark);
        confirmDelete(row(listView, 0), ViewIds.btn_audiobookmark_del);
        assertEquals(0, listView.getAdapter().getCount());
        // Left in the file: its empty first line and slot 0.
        assertEquals(2, marks(list, reader.libInfo.audioMarkFile).split("\n").length);
        list.onBackPressed();
        // Leaving with the back button still returns a result with app_state 9.
        assertEquals(9, reply(reader, list).getIntExtra("app_state", -1));
        reader.findViewById(ViewIds.btn_reader_navi_audio_marklist).performClick();
        list = startedFrom(reader, ActivityAudioBookMark.class);
        assertEquals(0, ((ListView) list.findViewById(ViewIds.list_bookmark)).getAdapter().getCount());
    }

    @Test
    public void tocListsHeadingsByLevelAndPickingOneMovesTheText() throws Exception {
        ActivityReader reader = open(textBook());
        reader.findViewById(ViewIds.btn_reader_menu_toc).performClick();
        // The first TOC start is not immediate, so the test waits until the reader has started it.
        pump(() -> shadowOf(reader).peekNextStartedActivity() != null);
        ActivityTOC toc = startedFrom(reader, ActivityTOC.class);
        ListView listView = toc.findViewById(ViewIds.list_toc);
        assertEquals(2, listView.getAdapter().getCount());
        TextView first = row(listView, 0).findViewById(ViewIds.toc_title);
        TextView second = row(listView, 1).findViewById(ViewIds.toc_title);
        assertEquals("Chapter One", first.getText().toString());
        assertEquals("Section Two", second.getText().toString());
        // A deeper heading gets more left padding: Section Two sits under Chapter One.
        assertTrue(second.getPaddingLeft() > first.getPaddingLeft());

        // Passes the title view as the clicked view; position 1 selects Section Two.
        listView.performItemClick(second, 1, 1);
        Intent result = reply(reader, toc);
        // app_state 10 tags the TOC result. Section Two moves the text to paragraphIndex 3, the
        // same place the mark 0|>3|>0 reached.
        assertEquals(10, result.getIntExtra("app_state", -1));
        assertEquals(1, result.getIntExtra("retval_int", -1));
        assertEquals(3, reader.reader.paragraphIndex);

        // The list is kept: the second time the TOC opens at once; its end button closes it with no move.
        reader.findViewById(ViewIds.btn_reader_menu_toc).performClick();
        toc = startedFrom(reader, ActivityTOC.class);
        toc.findViewById(ViewIds.btn_toc_end).performClick();
        assertTrue(toc.isFinishing());
        // Closing with the end button sets no result intent.
        assertNull(shadowOf(toc).getResultIntent());
    }

    @Test
    public void tocEntryWithoutFragmentLeavesTheTextWhereItIs() throws Exception {
        File dir = TestBooks.daisy202(tmp.newFolder("nf"), false);
        // Removing #t1 from the NCC link gives a TOC entry with no fragment.
        TestBooks.write(dir, "ncc.html", TestBooks.NCC.replace("s1.smil#t1", "s1.smil"));
        ActivityReader reader = open(TestBooks.book(dir, "ncc.html"));
        reader.findViewById(ViewIds.btn_reader_menu_toc).performClick();
        pump(() -> shadowOf(reader).peekNextStartedActivity() != null);
        ActivityTOC toc = startedFrom(reader, ActivityTOC.class);
        ListView listView = toc.findViewById(ViewIds.list_toc);
        listView.performItemClick(row(listView, 0), 0, 0);
        assertEquals(10, reply(reader, toc).getIntExtra("app_state", -1));
        // The text stays at paragraphIndex 0 even though a result with app_state 10 arrived.
        assertEquals(0, reader.reader.paragraphIndex);
    }

    @Test
    public void tocOfAudioOnlyDaisy3PlaysFromTheHeading() throws Exception {
        File dir = TestBooks.daisy3(tmp.newFolder("d3"), false, true);
        TestBooks.registerAudio(dir);
        ActivityReader reader = open(TestBooks.book(dir, "book.opf"));
        reader.findViewById(ViewIds.btn_reader_navi_audio_play).performClick();
        // Audio playback is started and run for 500 ms before the audio TOC is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        reader.findViewById(ViewIds.btn_reader_navi_audio_toc).performClick();
        pump(() -> shadowOf(reader).peekNextStartedActivity() != null);
        ActivityTOC toc = startedFrom(reader, ActivityTOC.class);
        ListView listView = toc.findViewById(ViewIds.list_toc);
        assertEquals("List", ((TextView) row(listView, 1).findViewById(ViewIds.toc_title)).getText().toString());
        listView.performItemClick(row(listView, 1), 1, 1);
        reply(reader, toc);
        // Picking the List heading keeps playback on, with playState 1, and moves to chapterIndex
        // 1.
        assertEquals(1, reader.playState);
        assertEquals(1, reader.reader.chapterIndex);
    }
}
