/*
 * Rebuilds EntryList objects for the Parcelable machinery: createFromParcel calls the EntryList
 * Parcel constructor, which reads the typed entry list, and newArray allocates an EntryList array.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

class EntryListCreator implements Parcelable.Creator {
    EntryListCreator() {
    }

    public EntryList createEntryList(Parcel in) {
        return new EntryList(in);
    }

    public EntryList[] newEntryListArray(int size) {
        return new EntryList[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createEntryList(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newEntryListArray(size);
    }
}
