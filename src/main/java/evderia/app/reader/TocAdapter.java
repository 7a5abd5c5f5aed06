/*
 * Feeds table-of-contents entries to a list view, one row per entry. It reuses row views where it
 * can and shows each title indented by its level.
 */
package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class TocAdapter extends BaseAdapter {
    final ActivityTOC toc;

    Context context;
    EntryList entries;
    int layoutResId;
    LayoutInflater inflater;

    public TocAdapter(ActivityTOC toc, Context context, int layoutResId, EntryList entries) {
        super();
        this.toc = toc;
        this.context = context;
        this.entries = entries;
        this.layoutResId = layoutResId;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return entries.count();
    }

    @Override
    public Object getItem(int position) {
        return entries.getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the entry list does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A recycled row is reused as is, and its padding and text are overwritten below.
        if(convertView == null)
            convertView = inflater.inflate(layoutResId, parent, false);
        Entry entry = entries.getEntry(position);
        // Levels start at 1, so top-level entries get no extra indent.
        int level = entry.getLevel() - 1;
        TextView textView = (TextView)convertView.findViewById(ViewIds.toc_title);
        // The left padding is spacingPx plus five times spacingPx per level. Example: with
        // spacingPx 4 and entry level 3, level becomes 2, so the left padding is 4 + 20 * 2 = 44
        // px, and the other three sides get 4.
        textView.setPadding(toc.spacingPx + ((toc.spacingPx * 5) * level), toc.spacingPx, toc.spacingPx, toc.spacingPx);
        textView.setText(entry.getTitle());
        return convertView;
    }
}
