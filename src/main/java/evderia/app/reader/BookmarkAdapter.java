/*
 * Shows a book's user bookmarks as list rows, mapping row p to mark p + 1 so that the
 * reading-position slot 0 is skipped. getView reuses recycled rows, fills the title and page label
 * plus the activity's percent suffix, and gives each row's delete button a listener holding this
 * adapter and the row position.
 */
package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class BookmarkAdapter extends BaseAdapter {
    
    final ActivityBookMark activity;
    Context context;
    Book book;
    int layoutId;
    LayoutInflater inflater;
    
    public BookmarkAdapter(ActivityBookMark activity, Context context, int layoutId, Book book) {
        super();
        this.activity = activity;
        this.context = context;
        this.book = book;
        this.layoutId = layoutId;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Slot 0 is the reading-position mark and is hidden; an empty mark list yields 0.
        return Math.max(book.getMarkCount() - 1, 0);
    }

    @Override
    public Object getItem(int position) {
        // Adds 1 so that row positions map past the hidden slot 0.
        return book.getMark(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);
        }

        TextView titleView = (TextView) view.findViewById(ViewIds.bookmark_title);
        titleView.setText(book.getMark(position + 1).getTitle());
        TextView percentView = (TextView) view.findViewById(ViewIds.bookmark_percent);
        percentView.setText(String.valueOf(book.getMark(position + 1).getPageLabel())
                + activity.percentSuffix);

        View deleteButton = view.findViewById(ViewIds.btn_bookmark_del);
        // A focusable child in a list row stops the row itself from receiving item clicks.
        deleteButton.setFocusable(false);
        deleteButton.setOnClickListener(new BookmarkDeleteClickListener(this, position));

        return view;
    }
}
