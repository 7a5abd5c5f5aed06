/*
 * Spinner adapter over a fixed string array that uses one layout for the closed spinner and
 * another for its drop-down rows. Each position shows items[position] in the text view of
 * whichever layout is in use, and each item id is its position.
 */
package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class UnitSpinnerAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    int layoutId;
    int dropDownLayoutId;
    String[] items;

    final ActivityLibrary library;

    public UnitSpinnerAdapter(ActivityLibrary library, Context context, int layoutId, int dropDownLayoutId, String[] items) {
        this.library = library;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this.dropDownLayoutId = dropDownLayoutId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    /**
     * Drop-down rows use dropDownLayoutId and look up a different text view id than getView does.
     * Each layout must therefore contain its own id, or findViewById returns null and setText
     * fails.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(dropDownLayoutId, parent, false);

        TextView text = (TextView) convertView.findViewById(ViewIds.txt_reader_navi_unit_dropdown_name);
        text.setText(items[position]);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused as passed in, so the text is rewritten on every call so that no
     * earlier item's label remains.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(layoutId, parent, false);

        TextView text = (TextView) convertView.findViewById(ViewIds.txt_reader_navi_unit_name);
        text.setText(items[position]);
        return convertView;
    }
}
