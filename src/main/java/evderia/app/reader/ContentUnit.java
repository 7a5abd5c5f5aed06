/*
 * Holds one unit of content as thirteen fields: type, position, nesting level, sequence, flags,
 * several text fields, a tag list and a URL. It can be written into an Android Parcel and rebuilt
 * from one. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in the same order through readFromParcel. ContentUnitCreator calls that constructor
 * when the system rebuilds an instance; the getters and setters give the rest of the package
 * access to each field.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContentUnit implements Parcelable {
    /**
     * Android looks up this static field by name when unparcelling; it passes each Parcel to
     * ContentUnitCreator, which calls the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new ContentUnitCreator();
    int flags;
    int level;
    int position;
    int sequence;
    int type;
    String caption;
    String category;
    String description;
    String source;
    String subtitle;
    ArrayList<String> tags;
    String title;
    String url;

    public ContentUnit() {
    }

    public ContentUnit(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Reads must match writeToParcel field for field. Reordering either method alone shifts
        // every later value into the wrong field, so an int is read from string data or the
        // reverse.
        this.type = in.readInt();
        this.position = in.readInt();
        this.title = in.readString();
        this.level = in.readInt();
        // The tag list travels as one serialized object, so a null list comes back as null. The
        // cast is unchecked, so the element type is not verified here.
        this.tags = (ArrayList) in.readSerializable();
        this.sequence = in.readInt();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.caption = in.readString();
        this.flags = in.readInt();
        this.source = in.readString();
        this.category = in.readString();
        this.url = in.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags2) {
        out.writeInt(this.type);
        out.writeInt(this.position);
        out.writeString(this.title);
        out.writeInt(this.level);
        out.writeSerializable(this.tags);
        out.writeInt(this.sequence);
        out.writeString(this.subtitle);
        out.writeString(this.description);
        out.writeString(this.caption);
        out.writeInt(this.flags);
        out.writeString(this.source);
        out.writeString(this.category);
        out.writeString(this.url);
    }

    public int getType() {
        return this.type;
    }

    public void setType(int value) {
        this.type = value;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int value) {
        this.sequence = value;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int value) {
        this.level = value;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int value) {
        this.flags = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setTags(ArrayList<String> value) {
        this.tags = value;
    }
}
