package evderia.app.reader;

/**
 * The user's key material for one downloaded book, as returned by ActivityDownload.findLibraryInfo().
 */
public class BookInfo {
    public String keyData;
    public String keyText;
    public String encryptedText;
}
