/*
 * Installs the page-jump handling on a dialog's positive button once the dialog is shown.
 * Replacing the button's listener means the default dismiss no longer runs, so the dialog closes
 * only when PageJumpClickListener accepts the page number.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class PageDialogShowListener implements DialogInterface.OnShowListener {

    final ActivityDownload activity;

    private final EditText pageInput;
    private final int maxPage;

    PageDialogShowListener(ActivityDownload activity, EditText pageInput, int maxPage) {
        this.activity = activity;
        this.pageInput = pageInput;
        this.maxPage = maxPage;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog d = (AlertDialog) dialog;
        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new PageJumpClickListener(this, pageInput, maxPage, d));
    }

}
