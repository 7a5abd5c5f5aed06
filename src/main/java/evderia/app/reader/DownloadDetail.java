package evderia.app.reader;

/**
 * Plain holder for one item's details. Fields start as null or zero.
 */
public class DownloadDetail {

	public String title;
	public String author;
	public int size;
	public String date;
	public String description;
	final ActivityDownload activity;
	
	public DownloadDetail(ActivityDownload activity)
	{
		this.activity = activity;
	}
}
