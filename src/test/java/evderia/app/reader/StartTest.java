package evderia.app.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsButtonsAndLibraryButtonOpensLibrary() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int id : new int[] {ViewIds.btn_main_lib, ViewIds.btn_main_setting, ViewIds.btn_main_help}) {
            assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
        }
        start.findViewById(ViewIds.btn_main_lib).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityLibrary.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void explicitIntentWithoutActionShowsTheStartScreen() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityStart.class)).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(ViewIds.btn_main_lib).getVisibility());
    }
}
