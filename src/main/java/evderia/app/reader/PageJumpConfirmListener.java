/*
 * Checks the number typed into the page-jump dialog and moves the reader there. Empty or
 * out-of-range input shows an error alert and returns early. In paginated mode the number is a
 * 1-based page that is turned into an offset; otherwise it is a percent mapped onto the seek bar
 * range. After a successful jump it refreshes the seek bar, page text and progress view, resumes
 * play if resumeAfterDialog is set, and dismisses the dialog.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class PageJumpConfirmListener implements View.OnClickListener {
    final PageJumpDialogShowListener owner;

    PageJumpConfirmListener(PageJumpDialogShowListener owner,
                            EditText input, AlertDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

    private final EditText input;
    private final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        // The error alert opens on top of the page dialog, which stays open for another try
        // because nothing dismisses it.
        if (input.getText().length() == 0) {
            new AlertDialog.Builder(owner.reader)
                    .setTitle(Strings.common_noti)
                    .setMessage(Strings.activity_reader_page_error)
                    .setPositiveButton(Strings.common_ok, null)
                    .show();
            return;
        }
        int pn;
        try {
            pn = Integer.valueOf(input.getText().toString());
        } catch (NumberFormatException e) {
            // Too many digits for an int: out of range like any number past the bound.
            pn = Integer.MAX_VALUE;
        }
        int pos;
        int perc;
        if (owner.reader.reader.paginated) {
            // Page numbers are 1-based, so a value equal to getPageOffsetCount is still accepted.
            if (pn > owner.reader.reader.getPageOffsetCount()) {
                new AlertDialog.Builder(owner.reader)
                        .setTitle(Strings.common_noti)
                        .setMessage(Strings.activity_reader_page_error)
                        .setPositiveButton(Strings.common_ok, null)
                        .show();
                return;
            } else if (pn == 0) {
                // Page 0 is read as page 1, which keeps the index passed to getPageOffset at 0 or
                // above.
                pn = 1;
            }
            // getPageOffset takes a 0-based page.
            pos = owner.reader.reader
                    .getPageOffset(pn - 1);
            owner.reader.reader.jumpToOffset(pos);
            owner.reader.pageSeekBar.setProgress(pn);
            int ttlPage = owner.reader.pageSeekBar.getMax();
            // %03d pads each number to three digits: page 7 of 120 shows as 007 / 120.
            String pageText = String.format("%03d / %03d", pn, ttlPage);
            owner.reader.pageText.setText(pageText);
            String pageDescription = pageText
                    + owner.reader.getResources().getString(Strings.common_page);
            owner.reader.pageText.setContentDescription(pageDescription);
            // The percent is integer division, so it truncates: page 5 of 20 gives 500 / 20 = 25.
            perc = pn * 100 / ttlPage;
            owner.reader.progressBarView.setPercent(perc);
            pageDescription = pn
                    + owner.reader.getResources().getString(Strings.common_page);
            owner.reader.pageSeekBar.setContentDescription(pageDescription);
        } else {
            if (pn > 100) {
                new AlertDialog.Builder(owner.reader)
                        .setTitle(Strings.common_noti)
                        .setMessage(Strings.activity_reader_page_error)
                        .setPositiveButton(Strings.common_ok, null)
                        .show();
                return;
            }
            // Scales the percent onto the seek bar range. With max 2000, 50 gives 1000, and 100
            // gives 2000, which is stepped back to 1999 so the position stays below max.
            pos = owner.reader.pageSeekBar.getMax()
                    * pn / 100;
            if (pos == owner.reader.pageSeekBar.getMax())
                pos--;
            owner.reader.pageSeekBar.setProgress(pos);
            owner.reader.reader.jumpToOffset(pos);
            owner.reader.progressBarView.setPercent(pn);
            String pageText = pn + "%";
            owner.reader.pageText.setText(pageText);
        }
        // Presses play once if resumeAfterDialog is set, then clears the flag.
        if (owner.reader.resumeAfterDialog) {
            owner.reader.mOnClickReader(owner.reader.findViewById(
                    R.id.btn_reader_navi_play));
            owner.reader.resumeAfterDialog = false;
        }
        // Reached only after a successful jump.
        dialog.dismiss();
    }
}
