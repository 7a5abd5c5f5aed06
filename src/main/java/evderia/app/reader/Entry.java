package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A table-of-contents heading: title, level and href, kept in ContentUnit's title, level and url
 * and parcelled by it.
 */
public class Entry extends ContentUnit {
    public static final Parcelable.Creator CREATOR = new EntryCreator();

    public Entry(String title, int level, String href) {
        this.title = title;
        this.level = level;
        this.url = href;
    }

    public Entry(Parcel in) {
        super(in);
    }

    public String getHref() {
        return this.url;
    }
}
