/*
 * Once the page-jump dialog is shown, replaces its positive and negative button handlers with
 * PageJumpConfirmListener and PageJumpCancelListener, which share the input field.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class PageJumpDialogShowListener implements DialogInterface.OnShowListener {
    final ActivityReader reader;

    PageJumpDialogShowListener(ActivityReader owner, EditText input) {
        this.reader = owner;
        this.input = input;
    }

    private final EditText input;

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        // AlertDialog buttons exist only after show(), which is why this runs in onShow. A View
        // listener set here also replaces the default handler that would dismiss the dialog on
        // every press.
        Button confirmButton = dialog
                .getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelButton = dialog
                .getButton(AlertDialog.BUTTON_NEGATIVE);
        confirmButton
                .setOnClickListener(new PageJumpConfirmListener(this, input, dialog));
        cancelButton
                .setOnClickListener(new PageJumpCancelListener(this, dialog));
    }
}
