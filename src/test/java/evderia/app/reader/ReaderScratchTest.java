package evderia.app.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReaderScratchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void idle() throws Exception { for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20); } }

    void p(ActivityReader r, String tag) {
        PageReader pr = r.reader;
        System.out.println(tag + " vm=" + r.viewMode + " ps=" + r.playState + " ru=" + r.readingUnit + " pad=" + pr.padding + " sv.h=" + pr.scrollView.getHeight()
            + " scrollY=" + pr.scrollView.getScrollY() + " vi=" + pr.viewIndex + " li=" + pr.lineIndex + " pi=" + pr.pageIndex + " para=" + pr.paragraphIndex
            + " dirty=" + pr.layoutDirty + " seek=" + r.pageSeekBar.getProgress() + "/" + r.pageSeekBar.getMax() + " label=" + r.pageText.getText()
            + " views=" + pr.getPageCacheCount() + " rs=" + pr.readState + " screenW=" + r.screenWidth);
    }

    @Test
    public void scratch() throws Exception {
        File dir = TestBooks.daisy3(tmp.newFolder("bx"), true, true);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 80; i++) sb.append("Line number " + i + " of the long text. ");
        TestBooks.write(dir, "book.xml", TestBooks.DTBOOK.replace("Last sentence.", sb.toString()));
        Book book = TestBooks.book(dir, "book.opf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReader.class);
        intent.putExtra("libInfo", book);
        ActivityReader r = Robolectric.buildActivity(ActivityReader.class, intent).setup().get();
        idle();
        p(r, "open");
        r.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(); p(r, "right");
        r.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        idle(); p(r, "left");
        r.findViewById(ViewIds.btn_reader_navi_next).performClick(); idle(); p(r, "next");
        r.findViewById(ViewIds.btn_reader_navi_next).performClick(); idle(); p(r, "next");
        r.findViewById(ViewIds.btn_reader_navi_prev).performClick(); idle(); p(r, "prev");
        System.out.println("spoken " + shadowOf(r.reader.pageView.tts).getSpokenTextList());
        r.findViewById(ViewIds.btn_reader_navi_play).performClick(); idle(); p(r, "play");
        System.out.println("spoken " + shadowOf(r.reader.pageView.tts).getSpokenTextList());
    }
}
