package evderia.app.reader;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.LibraryServer;
import stubs.SyncServerStub;

/**
 * The README's start example, not a test: points the app's server settings at the two stand-ins
 * (stubs/) on loopback, launches ActivityStart as Android's launcher does and prints what the start
 * screen shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        File books = Files.createTempDirectory("books").toFile();
        LibraryServer library = new LibraryServer(books, 0);
        SyncServerStub sync = new SyncServerStub(0).start();
        NetworkTask.serverUrl = library.url();
        System.setProperty("evderia.sync.host", "127.0.0.1");
        System.setProperty("evderia.sync.port", String.valueOf(sync.getPort()));
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Start screen:");
        print(start.getWindow().getDecorView());
        library.stop();
        sync.close();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
    }
}
