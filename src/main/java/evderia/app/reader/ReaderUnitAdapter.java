/*
 * Backs a reading-unit spinner with a list of names. It inflates one layout for the closed spinner
 * and another for the dropdown rows, and each shows the name at its position. getItem returns that
 * name string, and getItemId returns the position.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ReaderUnitAdapter extends BaseAdapter
{
	final ActivityReader reader;
	Context context;
    LayoutInflater inflater;
    int layoutResId;
    int dropDownResId;
    /**
     * The list is kept by reference, not copied, so the caller's later changes show in rows bound
     * after them. Each element must be a String, or binding its text throws ClassCastException.
     */
    ArrayList<String> items;
    
	public ReaderUnitAdapter(ActivityReader reader, Context c, int id, int ddId, ArrayList objects) 
	{
		super();
		this.reader = reader;
        this.context = c;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = id;
        this.dropDownResId = ddId;
        this.items = objects;
	}
    
	@Override
	public int getCount() 
	{
		return items.size();
	}
	
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        // A recycled row is reused as given, so it must come from dropDownResId for the id lookup
        // to find its text field.
        if(convertView == null)  
        {
            convertView = inflater.inflate(dropDownResId, parent, false);
        }
        TextView textView = (TextView)convertView.findViewById(ViewIds.txt_reader_navi_unit_dropdown_name);
        textView.setText(items.get(position));
        return convertView;
    }
    
	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        // Same reuse rule as the dropdown, with layoutResId as the layout.
        if(convertView == null)  
        {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        TextView textView = (TextView)convertView.findViewById(ViewIds.txt_reader_navi_unit_name);
        textView.setText(items.get(position));
        return convertView;
	}
	
}
