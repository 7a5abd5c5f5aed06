/*
 * Feeds a spinner the colors of an EnvSetting palette. The closed spinner shows only a color name.
 * Each dropdown row shows the name and a sample drawn with the color as text and the alternate
 * color as background. Count, items and ids all follow palette positions, so position n always
 * maps to the nth palette color.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ColorListAdapter extends BaseAdapter
{
	final ActivitySetting activity;
	Context context;
    LayoutInflater inflater;
    /**
     * palette is read on every bind, so rows bound after a palette change show the new names and
     * colors.
     */
    EnvSetting palette;
    /**
     * Layout for the closed spinner view. dropDownResId is the layout for the rows of the open
     * list.
     */
    int itemResId;
    int dropDownResId;
    
	public ColorListAdapter(ActivitySetting activity, Context c, int id, int ddId, EnvSetting o) 
	{
		super();
		this.activity = activity;
        this.context = c;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.palette = o;
        this.itemResId = id;
        this.dropDownResId = ddId;
	}
	
	public String getItemText(int position) 
	{
		return palette.getColorName(position);
	}
	
	@Override
	public int getCount() 
	{
		return palette.getColorCount();
	}
	
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        // A recycled row is reused as is, so it must come from dropDownResId, because its fields
        // are looked up by id.
        if(convertView == null)  
        {
            convertView = inflater.inflate(dropDownResId, parent, false);
        }
        TextView textView = (TextView)convertView.findViewById(ViewIds.txt_reader_setting_drop_color_name2);
        textView.setText(palette.getColorName(position));
        // The same variable is reused for the sample field, which gets both colors of this
        // position.
        textView = (TextView)convertView.findViewById(ViewIds.txt_reader_setting_drop_color);
        textView.setBackgroundColor(palette.getAltColor(position));
        textView.setTextColor(palette.getColor(position));
        return convertView;
    }
    
	@Override
	public Object getItem(int position) 
	{
		return getItemText(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		// The id is the position itself, with no separate key.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        // The closed view shows only the name, so a recycled view must come from itemResId.
        if(convertView == null)  
        {
            convertView = inflater.inflate(itemResId, parent, false);
        }
        TextView textView = (TextView)convertView.findViewById(ViewIds.txt_reader_setting_color_name);
        textView.setText(palette.getColorName(position));
        

        return convertView;
	}
	
}
