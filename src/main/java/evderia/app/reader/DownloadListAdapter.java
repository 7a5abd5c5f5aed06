/*
 * List adapter that shows each string of a fixed array as one row title, using the given row
 * layout and hiding that layout's download button. Positions map straight to array indexes, and
 * each item id is its position.
 */
package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class DownloadListAdapter extends BaseAdapter {
    Context context;
    int layoutId;
    LayoutInflater inflater;
    String[] items;
    final ActivityLibrary library;

    public DownloadListAdapter(ActivityLibrary library, Context context, int layoutId, String[] data) {
        this.library = library;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.length;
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
     * A recycled row is reused without re-inflating it, and the title and button visibility are
     * set on every call, so a reused row never keeps another row's content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(layoutId, parent, false);

        TextView textCenter = (TextView) convertView.findViewById(ViewIds.txt_download_title_center);
        View downLoadButton = convertView.findViewById(ViewIds.btn_download_down);

        textCenter.setText(items[position]);
        downLoadButton.setVisibility(View.INVISIBLE);

        return convertView;
    }
}
