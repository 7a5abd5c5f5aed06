/*
 * Dialog button handler that removes the recent-book entry at the position captured when the
 * listener was built, then refreshes the library list and scrolls it to the top. The which
 * argument is never read, so any button bound to this listener removes the entry.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class BookActionClickListener implements DialogInterface.OnClickListener {

    final LibraryDeleteClickListener owner;

    private final int position;

    BookActionClickListener(LibraryDeleteClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.bookStore.removeRecentAt(position);
        owner.activity.bookAdapter.notifyDataSetChanged();
        owner.activity.bookListView.setSelection(0);
    }
}
