package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class DownloadSpinnerAdapter
    extends BaseAdapter {
    
    final ActivityDownload activity;
    Context context;
    LayoutInflater inflater;
    int layoutResId;
    /**
     * Layout for entries in the open drop-down list, which differs from the closed spinner's view.
     */
    int dropDownLayoutResId;
    /**
     * Order and length fix the item count and each position; a null array makes getCount throw.
     */
    String[] units;

    public DownloadSpinnerAdapter(ActivityDownload activity, Context context, int layoutResId, int dropDownLayoutResId, String[] units)
    {
        super();
        this.activity = activity;
        this.context = context;
        this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.layoutResId = layoutResId;
        this.dropDownLayoutResId = dropDownLayoutResId;
        this.units = units;
    }

    public int getCount()
    {
        return this.units.length;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Drop-down and closed views set different TextView ids, so each must be inflated from its
        // own layout.
        if (convertView == null) convertView = this.inflater.inflate(this.dropDownLayoutResId, parent, false);
        ((TextView)convertView.findViewById(ViewIds.txt_reader_navi_unit_dropdown_name)).setText(this.units[position]);
        return convertView;
    }

    public Object getItem(int position)
    {
        return this.units[position];
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as is, with only its label text replaced.
        if (convertView == null) convertView = this.inflater.inflate(this.layoutResId, parent, false);
        ((TextView)convertView.findViewById(ViewIds.txt_reader_navi_unit_name)).setText(this.units[position]);
        return convertView;
    }
}
