/*
 * Parcelable.Creator for Mark: createFromParcel rebuilds a Mark through its Parcel constructor,
 * and newArray returns a Mark array of the requested size with null slots.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

class MarkCreator implements Parcelable.Creator
{
	public Mark fromParcel(Parcel in) {
	    return new Mark(in);
	    }
	public Mark[] allocate(int size) {
		return new Mark[size];
		}

	@Override
	public Object createFromParcel(Parcel in) {
		return fromParcel(in);
		}

	@Override
	public Object[] newArray(int size) {
		return allocate(size);
		}
};
