package evderia.app.reader;

/**
 * One row of the download list: a title with a subtitle, or a centred title alone.
 */
public class BookEntry {

	public String title;
	public String path;
	public String centerTitle;
}
