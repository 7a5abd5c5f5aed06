package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds the download list. The constructor accepts a raw list, but every element is read as a
 * DownloadEntry when a row is bound.
 */
class DownloadItemAdapter extends BaseAdapter {
	
	/**
	 * Activity that owns the shared click listener and the currentState read on each bind.
	 */
	final ActivityDownload activity;
    Context context;
    LayoutInflater inflater; 
	int layoutResId;

    /**
     * Read through the generic type, so any element that is not a DownloadEntry fails with
     * ClassCastException when its row is bound.
     */
    ArrayList<DownloadEntry> items;
    
    @SuppressWarnings("rawtypes")
	public DownloadItemAdapter(ActivityDownload activity, Context context, int layoutResId, ArrayList items) {
    	super();
    	this.activity = activity;
    	this.context = context;
    	this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutResId = layoutResId;
    }   

    public int getCount() {
        return items.size();
    }   

    public Object getItem(int position) {
        return items.get(position);
    }   

    public long getItemId(int position) {
    	return position;
    }   

    public View getView(int position, View convertView, ViewGroup parent) {
    	DownloadViewHolder viewHolder;

    	if(convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);

        	// Views are looked up once per inflated row and kept in the holder, so recycled rows
        	// skip findViewById.
        	viewHolder = new DownloadViewHolder(this.activity);
            viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.txt_download_title2);
            viewHolder.subtitleView = (TextView) convertView.findViewById(ViewIds.txt_download_subtitle);
            viewHolder.centerTitleView = (TextView) convertView.findViewById(ViewIds.txt_download_title_center);
            viewHolder.downButton = convertView.findViewById(ViewIds.btn_download_down);
            // Every row shares one listener, which tells rows apart only through the tag set
            // below.
            viewHolder.downButton.setOnClickListener(this.activity.downloadClickListener);
            // Keeps the button from taking focus so a tap on the row still reaches the list.
            viewHolder.downButton.setFocusable(false);
            viewHolder.position = position;
            
            convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (DownloadViewHolder) convertView.getTag();
            // A recycled view now shows a different row, so its position must be overwritten
            // before the button tag is used.
            viewHolder.position = position;
    	}
        
        String title = items.get(position).title;
        if(title == null) {
            // Text is cleared so a recycled row cannot show the previous entry's title while
            // hidden.
            viewHolder.titleView.setText(null);
            viewHolder.titleView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(title);
        }

        String subTitle = items.get(position).subtitle;
        if(subTitle == null) {
            // INVISIBLE keeps the line's space in the layout; the old text is left in place but
            // hidden.
            viewHolder.subtitleView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(subTitle);
        }

        String centerTitle = items.get(position).centerTitle;
        if(centerTitle == null) {
            viewHolder.centerTitleView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.centerTitleView.setVisibility(View.VISIBLE);
            viewHolder.centerTitleView.setText(centerTitle);
        }

        // The button is shown only in states 3 and 12; the tag is refreshed only then, since a
        // hidden button cannot be tapped.
        if((this.activity.currentState == 3) || (this.activity.currentState == 12)) {
            viewHolder.downButton.setTag(viewHolder);
            viewHolder.downButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downButton.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }   
}
