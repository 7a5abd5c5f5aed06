/*
 * Checks the page number typed in the jump dialog. If it is in range, it tells the activity to go
 * there and closes the dialog; otherwise it shows a notice and leaves the dialog open.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class PageJumpClickListener implements View.OnClickListener {

    final PageDialogShowListener parent;
    private final EditText pageInput;
    private final int maxPage;
    private final AlertDialog dialog;

    PageJumpClickListener(PageDialogShowListener parent, EditText pageInput, int maxPage, AlertDialog dialog) {
        this.parent = parent;
        this.pageInput = pageInput;
        this.maxPage = maxPage;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Empty input only shows the page error notice, and the dialog stays open.
        if (pageInput.getText().length() == 0) {
            new AlertDialog.Builder(parent.activity)
                    .setTitle(Strings.common_noti)
                    .setMessage(Strings.activity_reader_page_error)
                    .setPositiveButton(Strings.common_ok, null)
                    .show();
        }
        else {
            // Input that is no int (too many digits) counts as a page past maxPage.
            int targetPage;
            try {
                targetPage = Integer.valueOf(pageInput.getText().toString());
            } catch (NumberFormatException e) {
                targetPage = Integer.MAX_VALUE;
            }

            // maxPage itself is accepted, since only larger values are rejected.
            if (targetPage > maxPage) {
                new AlertDialog.Builder(parent.activity)
                        .setTitle(Strings.common_noti)
                        .setMessage(Strings.activity_reader_page_error)
                        .setPositiveButton(Strings.common_ok, null)
                        .show();
            } else {
                // The typed number counts from 1 and is reduced by one before goToPage: typing 5
                // calls goToPage(4), and both 0 and 1 call goToPage(0).
                if (targetPage != 0)
                    targetPage--;

                parent.activity.goToPage(targetPage);
                dialog.dismiss();
            }
        }
    }

}
