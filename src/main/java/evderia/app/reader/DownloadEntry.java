package evderia.app.reader;

/**
 * One downloadable item: its path and title, plus the owning activity.
 */
public class DownloadEntry {

	public String path;
	public String title;
	public String centerTitle;
	final ActivityDownload activity;
	
	public DownloadEntry(ActivityDownload paramActivityDownload)
	{
		this.activity = paramActivityDownload;
	}
}
