package evderia.app.reader;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ReaderDialogKeyListener implements DialogInterface.OnKeyListener {
    final ActivityReader reader;

    ReaderDialogKeyListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // Back presses play once while resumeAfterDialog is set. Returning false lets the dialog
        // still handle Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (reader.resumeAfterDialog) {
                reader.mOnClickReader(reader.findViewById(
                        R.id.btn_reader_navi_play));
                reader.resumeAfterDialog = false;
            }
        }
        return false;
    }
}
