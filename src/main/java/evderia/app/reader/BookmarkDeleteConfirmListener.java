package evderia.app.reader;

import android.content.DialogInterface;

class BookmarkDeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkDeleteClickListener handler;
    private final int position;
    
    BookmarkDeleteConfirmListener(BookmarkDeleteClickListener handler, final int position) {
        this.handler = handler;
        this.position = position;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored; list position 0 is mark 1, as slot 0 is hidden.
        handler.holder.book.removeMark(this.position + 1);
        handler.holder.notifyDataSetChanged();
    }
}
