/*
 * Rebuilds a Book from a Parcel through its Parcel constructor, and makes Book arrays for
 * Android's Parcelable machinery.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

class BookCreator implements Parcelable.Creator {

    @Override
    public Book createFromParcel(Parcel parcel) {
        return new Book(parcel);
    }

    @Override
    public Book[] newArray(int size) {
        return new Book[size];
    }
}
