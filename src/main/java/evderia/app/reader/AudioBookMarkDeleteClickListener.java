/*
 * Handles one audio bookmark row's delete button: it keeps the row position it was built with and
 * hands that position, with itself, to the confirm listener of the dialog it shows on the
 * adapter's activity.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;

class AudioBookMarkDeleteClickListener implements View.OnClickListener {
    final AudioBookMarkAdapter owner;

    /**
     * The position is fixed when the listener is built; the confirm listener is given this
     * listener and that position.
     */
    AudioBookMarkDeleteClickListener(AudioBookMarkAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    private final int position;

    @Override
    public void onClick(View v)
    {
        // Asks before deleting. Only OK acts, through an AudioBookMarkDeleteConfirmListener holding this row's
        // position. Cancel does nothing.
        new AlertDialog.Builder(owner.activity)
                .setTitle(Strings.activity_bookmark_deltitle)
                .setMessage(Strings.activity_bookmark_isdel)
                .setPositiveButton(Strings.common_ok, new AudioBookMarkDeleteConfirmListener(this, position))
                .setNegativeButton(Strings.common_canceldialog, null)
                .show();
    }
}
