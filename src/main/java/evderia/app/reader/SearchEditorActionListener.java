/*
 * Treats the keyboard Done action or an Enter key event as a press of the find start button, but
 * only for the library's find field. The event is null for plain editor actions, hence the null
 * check. A matching action is consumed even from other fields, and any other action returns false.
 */
package evderia.app.reader;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ActivityLibrary library;

    SearchEditorActionListener(ActivityLibrary library) {
        this.library = library;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (v.equals(library.findEditText)) {
                library.mOnClick(library.findViewById(ViewIds.btn_lib_find_start));
            }
            return true;
        }
        return false;
    }
}
