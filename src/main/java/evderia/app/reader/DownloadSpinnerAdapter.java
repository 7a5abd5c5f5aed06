package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter over a fixed string array. The closed spinner and the dropdown rows use separate
 * layouts, each with its own text view id.
 */
class DownloadSpinnerAdapter
    extends BaseAdapter {
    
    final ActivityDownload activity;
    Context context;
    LayoutInflater inflater;
    int layoutResId;
    int dropDownLayoutResId;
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

    public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        // A recycled view is assumed to come from the dropdown layout, because only its text is
        // reset.
        if (paramView == null) paramView = this.inflater.inflate(this.dropDownLayoutResId, paramViewGroup, false);
        ((TextView)paramView.findViewById(ViewIds.txt_reader_navi_unit_dropdown_name)).setText(this.units[paramInt]);
        return paramView;
    }

    public Object getItem(int paramInt)
    {
        return this.units[paramInt];
    }

    public long getItemId(int paramInt)
    {
        // Ids are positions, because the array order is the only identity.
        return paramInt;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        if (paramView == null) paramView = this.inflater.inflate(this.layoutResId, paramViewGroup, false);
        ((TextView)paramView.findViewById(ViewIds.txt_reader_navi_unit_name)).setText(this.units[paramInt]);
        return paramView;
    }
}
