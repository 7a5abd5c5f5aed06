/*
 * Lets the Done action or an Enter key in the page number field press the page dialog's positive
 * button. Keyboard submission then runs the same confirm path as tapping.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ReaderEditorActionListener implements TextView.OnEditorActionListener {
    final ActivityReader reader;

    ReaderEditorActionListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (v.getId() == R.id.edit_pagenum_input) {
                if (reader.pageDialog != null) {
                    reader.pageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
            // Done or Enter is consumed for every view, even when it is not the page field or no
            // dialog exists.
            return true;
        }
        return false;
    }
}
