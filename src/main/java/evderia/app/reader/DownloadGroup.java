package evderia.app.reader;

import java.util.ArrayList;

/**
 * Named group with a code. items stays null until it is assigned.
 */
public class DownloadGroup {

	public String name;
	public String code;
	ArrayList<DownloadEntry> items;
	final ActivityDownload activity;
	
	public DownloadGroup(ActivityDownload activity)
	{
		this.activity = activity;
	}
}
