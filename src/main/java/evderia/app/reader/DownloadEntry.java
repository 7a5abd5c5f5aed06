package evderia.app.reader;

/**
 * One row of the download screen: its title, its second line (a book's author) or a centred
 * title, the book's id, plus the owning activity.
 */
public class DownloadEntry {

	public String subtitle;
	public String title;
	public String centerTitle;
	public String bookId;
	final ActivityDownload activity;
	
	public DownloadEntry(ActivityDownload activity)
	{
		this.activity = activity;
	}
}
