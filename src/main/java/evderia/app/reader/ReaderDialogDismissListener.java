package evderia.app.reader;

import android.content.DialogInterface;

class ReaderDialogDismissListener implements DialogInterface.OnClickListener {
    final ActivityReader reader;

    ReaderDialogDismissListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Presses play once if isTimerDialogShown is set, then clears the flag so it cannot
        // repeat.
        if (reader.isTimerDialogShown) {
            reader.mOnClickReader(reader.findViewById(
                    R.id.btn_reader_navi_play));
            reader.isTimerDialogShown = false;
        }
    }
}
