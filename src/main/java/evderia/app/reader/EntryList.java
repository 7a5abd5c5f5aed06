/*
 * Keeps an ordered list of Entry items that can be written to and rebuilt from a Parcel. addEntry
 * appends, and count and getEntry read by index. Parcelling writes the whole list as a typed list,
 * which the Parcel constructor reads back with Entry.CREATOR.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EntryList implements Parcelable {
    public static final Parcelable.Creator CREATOR = new EntryListCreator();
    ArrayList<Entry> items;

    public EntryList() {
        this.items = new ArrayList<>();
    }

    public EntryList(Parcel in) {
        this.items = new ArrayList<>();
        readItems(in);
    }

    private void readItems(Parcel in) {
        in.readTypedList(this.items, Entry.CREATOR);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    public int count() {
        return this.items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count()-1.
     */
    public Entry getEntry(int index) {
        return this.items.get(index);
    }

    public void addEntry(String name, int position, String parent) {
        this.items.add(new Entry(name, position, parent));
    }
}
