/*
 * Stores three ints whose meaning depends on use, with paired getters naming each reading
 * (getSection and getChapterIndex both return page, getSentence and getSegmentIndex both return
 * index), plus three display labels. The parcel carries the ints and then the strings in one fixed
 * order that the Parcel constructor reads back.
 */
package evderia.app.reader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reading position: (section, sentence, 0) for text, (chapter, segment, offset ms) for audio.
 * The labels are filled before the book is sent to the bookmark lists, so they travel in the parcel.
 */
public class Mark implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MarkCreator();
    public int page;
    public int index;
    public int offset;
    String text;
    String pageLabel;
    String timeLabel;

    /**
     * The three labels start null until setText, setPageLabel and setTimeLabel fill them.
     */
    public Mark(int page, int index, int offset) {
        this.page = page;
        this.index = index;
        this.offset = offset;
    }

    public Mark(Parcel in) {
        this.page = in.readInt();
        this.index = in.readInt();
        this.offset = in.readInt();
        this.text = in.readString();
        this.pageLabel = in.readString();
        this.timeLabel = in.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        // The order must match Mark(Parcel): three ints, then text, pageLabel and timeLabel; null
        // labels are carried as null.
        out.writeInt(this.page);
        out.writeInt(this.index);
        out.writeInt(this.offset);
        out.writeString(this.text);
        out.writeString(this.pageLabel);
        out.writeString(this.timeLabel);
    }

    public int getSection() {
        return this.page;
    }

    public int getChapterIndex() {
        return this.page;
    }

    public int getSentence() {
        return this.index;
    }

    public int getSegmentIndex() {
        return this.index;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setText(String value) {
        this.text = value;
    }

    /**
     * The title is the text set through setText.
     */
    public String getTitle() {
        return this.text;
    }

    public void setPageLabel(String value) {
        this.pageLabel = value;
    }

    public String getPageLabel() {
        return this.pageLabel;
    }

    public void setTimeLabel(String value) {
        this.timeLabel = value;
    }

    public String getTimeLabel() {
        return this.timeLabel;
    }
}
