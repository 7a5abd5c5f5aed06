package evderia.app.reader;

import android.view.View;
import android.widget.TextView;

/**
 * Cached row views. position is rewritten on every bind because rows are recycled.
 */
public class DownloadViewHolder {

	public TextView titleView;
	public TextView subtitleView;
	public TextView centerTitleView;
	public View downButton;
	public int position;
	final ActivityDownload activity;

	public DownloadViewHolder(ActivityDownload activity)
	{
		this.activity = activity;
	}
}
