/*
 * Records the tapped timer list index in savedTimerIndex without applying it.
 * ReaderTimerConfirmListener applies the choice on confirm.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ReaderTimerChoiceListener implements DialogInterface.OnClickListener {
    final ActivityReader reader;

    ReaderTimerChoiceListener(ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        reader.savedTimerIndex = which;
    }
}
