/*
 * Dialog button handler that removes the book at a fixed position from the list the library
 * currently shows, then refreshes the list and scrolls to the top. In view mode 1 the book comes
 * from the filtered or full list and goes through removeBook. In other modes, an unfiltered pick
 * comes from the selected folder and goes through deleteBook instead.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class ModeDialogClickListener implements DialogInterface.OnClickListener {

    final LibraryDeleteClickListener owner;

    private final int position;

    ModeDialogClickListener(LibraryDeleteClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface v, int which) {
        if (owner.activity.viewMode == 1) {
            if (owner.activity.findState == 2) {
                owner.activity.bookStore.removeBook(owner.activity.bookStore.getFilteredBook(position));
            } else {
                owner.activity.bookStore.removeBook(owner.activity.bookStore.getBook(position));
            }

        } else {
            if (owner.activity.findState == 2) {
                owner.activity.bookStore.removeBook(owner.activity.bookStore.getFilteredBook(position));
            } else {
                owner.activity.bookStore.deleteBook(owner.activity.bookStore.getFolderBook(position));
            }

        }
        owner.activity.bookAdapter.notifyDataSetChanged();
        owner.activity.bookListView.setSelection(0);
    }
}
