package evderia.app.reader;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks for confirmation before deleting a bookmark.
 */
class BookmarkDeleteClickListener implements View.OnClickListener {
    final BookmarkAdapter holder;
    private final int position;

    BookmarkDeleteClickListener(BookmarkAdapter bookmarkAdapter, int ps) {
        this.holder = bookmarkAdapter;
        this.position = ps;
    }

    @Override
    public void onClick(View view) {
        // Deletion happens only through BookmarkDeleteConfirmListener on OK. Cancel has no listener and just
        // dismisses the dialog. The position is the one captured when this listener was created.
        new AlertDialog.Builder(this.holder.activity).setTitle(Strings.activity_bookmark_deltitle).setMessage(Strings.activity_bookmark_isdel).setPositiveButton(Strings.common_ok, new BookmarkDeleteConfirmListener(this, this.position)).setNegativeButton(Strings.common_canceldialog, null).show();
    }
}
