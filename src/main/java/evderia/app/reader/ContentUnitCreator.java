/*
 * Rebuilds ContentUnit objects for the Parcelable machinery: createFromParcel delegates to the
 * ContentUnit Parcel constructor, and newArray allocates a ContentUnit array of the requested size
 * with every slot null.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

class ContentUnitCreator implements Parcelable.Creator {
    ContentUnitCreator() {
    }

    public ContentUnit createContentUnit(Parcel in) {
        return new ContentUnit(in);
    }

    public ContentUnit[] newContentUnitArray(int size) {
        return new ContentUnit[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createContentUnit(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newContentUnitArray(size);
    }
}
