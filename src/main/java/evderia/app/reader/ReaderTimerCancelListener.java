package evderia.app.reader;

import android.content.DialogInterface;

class ReaderTimerCancelListener implements DialogInterface.OnClickListener {
    final ActivityReader reader;

    ReaderTimerCancelListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Presses play once if resumeAfterDialog is set, then clears the flag so it cannot
        // repeat.
        if (reader.resumeAfterDialog) {
            reader.mOnClickReader(reader.findViewById(
                    R.id.btn_reader_navi_play));
            reader.resumeAfterDialog = false;
        }
    }
}
