package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;

class PageJumpCancelListener implements View.OnClickListener {
    final PageJumpDialogShowListener owner;

    PageJumpCancelListener(PageJumpDialogShowListener owner,
                           AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    private final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        // Cancel presses play once if resumeAfterDialog is set, clears the flag, then closes the
        // dialog itself.
        if (owner.reader.resumeAfterDialog) {
            owner.reader.mOnClickReader(owner.reader.findViewById(
                    R.id.btn_reader_navi_play));
            owner.reader.resumeAfterDialog = false;
        }
        dialog.dismiss();
    }
}
