/*
 * Applies the sleep timer picked in the dialog. When savedTimerIndex differs from timerIndex, it
 * clears the pending timer message, then either cancels with a toast or posts message 0 to
 * sleepTimerHandler after timerMillis for that index, and records the index. It then resumes play
 * if the dialog paused it.
 */
package evderia.app.reader;

import android.content.DialogInterface;
import android.widget.Toast;

class ReaderTimerConfirmListener implements DialogInterface.OnClickListener {
    final ActivityReader reader;

    ReaderTimerConfirmListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming the same index leaves the running timer alone instead of restarting its
        // countdown.
        if (reader.timerIndex != reader.savedTimerIndex) {
            // The old message is removed first, so at most one expiry stays queued.
            reader.sleepTimerHandler.removeMessages(0);

            // Index 0 means no timer. Other indexes take their delay from timerMillis.
            if (reader.savedTimerIndex == 0) {
                reader.setTimerTextColor(false);
                Toast.makeText(reader, Strings.activity_reader_timer_canceled, Toast.LENGTH_SHORT).show();
            } else {
                reader.setTimerTextColor(true);
                reader.sleepTimerHandler.sendEmptyMessageDelayed(0,
                        reader.timerMillis[reader.savedTimerIndex]);
            }
            reader.timerIndex = reader.savedTimerIndex;
        }
        // Presses play once if resumeAfterDialog is set, then clears the flag.
        if (reader.resumeAfterDialog) {
            reader.mOnClickReader(reader.findViewById(
                    R.id.btn_reader_navi_play));
            reader.resumeAfterDialog = false;
        }
    }
}
