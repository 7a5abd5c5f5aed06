package evderia.app.reader;

import android.view.View;
import android.widget.TextView;

/**
 * Cached row views. position and the add button's tag are refreshed on every bind.
 */
public class FileViewerViewHolder
{
	public TextView titleView;
	public View addButton;
	public int position;
	final ActivityFileViewer viewer;
	
	public FileViewerViewHolder(ActivityFileViewer paramActivityFileViewer)
	{
		this.viewer = paramActivityFileViewer;
	}
}
