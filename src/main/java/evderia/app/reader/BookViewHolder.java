/*
 * Per-row cache of a library list item's title, author and checkbox views, plus the row position
 * last bound to it.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.TextView;

public class BookViewHolder {
    public TextView authorView;
    public View checkBox;
    public int position;
    public TextView titleView;
    final ActivityLibrary library;

    public BookViewHolder(ActivityLibrary library) {
        this.library = library;
    }
}
