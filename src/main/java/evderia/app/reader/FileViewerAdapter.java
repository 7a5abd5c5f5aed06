package evderia.app.reader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class FileViewerAdapter extends BaseAdapter {
	
	final ActivityFileViewer viewer;
    Context context;
    LayoutInflater inflater; 
	int layoutResId;

    /**
     * Backs both the adapter and ActivityFileViewer.fileList in the click listeners, which index
     * it by the same position.
     */
    ArrayList<FileItem> entries;
    
    @SuppressWarnings("rawtypes")
	public FileViewerAdapter(ActivityFileViewer paramActivityFileViewer, Context context, int layoutResId, ArrayList entries) {
    	super();
    	this.viewer = paramActivityFileViewer;
    	this.context = context;
    	this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entries = entries;
        this.layoutResId = layoutResId;
    }   

    public int getCount() {
        return this.entries.size();
    }   

    public Object getItem(int position) {
        return this.entries.get(position);
    }   

    public long getItemId(int position) {
    	return position;
    }   

    public View getView(int position, View convertView, ViewGroup parent) {
    	FileViewerViewHolder viewHolder;

    	if(convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);

            viewHolder = new FileViewerViewHolder(this.viewer);
            viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.fileviewer_title);
            viewHolder.addButton = convertView.findViewById(ViewIds.btn_fileviewer_add);
            // One listener serves every row; it identifies the row only through the button's tag.
            viewHolder.addButton.setOnClickListener(this.viewer.addClickListener);
            // Non-focusable so a tap on the row still reaches the list's item click.
            viewHolder.addButton.setFocusable(false);
            viewHolder.position = position;
            
            convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (FileViewerViewHolder) convertView.getTag();
            // A recycled view now represents another row, so its position must be updated before
            // the tag is read.
            viewHolder.position = position;
    	}

        // Set on every bind, so even a reused button carries the holder for its current row.
        viewHolder.addButton.setTag(viewHolder);
        
        String title = this.entries.get(position).getTitle();
        // Middle ellipsis keeps both the start of a long name and its extension in view.
        viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        viewHolder.titleView.setText(title);
        
        // GONE removes the add button's space, so file rows give the title the full width.
        if(this.entries.get(position).getType() == 0) {
        	viewHolder.addButton.setVisibility(View.GONE);
        	// Appends a file or folder word to the spoken description, because both kinds of row
        	// can look alike on screen.
        	viewHolder.titleView.setContentDescription(title + this.viewer.getResources().getString(Strings.common_file));
        } else {
        	viewHolder.addButton.setVisibility(View.VISIBLE);
        	viewHolder.titleView.setContentDescription(title + this.viewer.getResources().getString(Strings.common_folder));
        }

        return convertView;
    }   
}
