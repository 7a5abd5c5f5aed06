/*
 * Rebuilds Entry objects for the Parcelable machinery: createFromParcel calls the Entry Parcel
 * constructor, and newArray returns an Entry array of the given size.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

class EntryCreator implements Parcelable.Creator {
    EntryCreator() {
    }

    public Entry createEntry(Parcel in) {
        return new Entry(in);
    }

    public Entry[] newEntryArray(int size) {
        return new Entry[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createEntry(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryArray(size);
    }
}
