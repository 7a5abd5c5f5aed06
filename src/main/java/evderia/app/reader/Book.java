/*
 * Holds one book's identity and two lists of position marks, text and audio, each saved as lines
 * in its own TextFile named from the title and id. Slot 0 of each list is the current reading
 * position. getFirstMark and getFirstAudioMark create it as (0, 0, 0) when the list is empty, and
 * setCurrentMark and setCurrentAudioMark replace it; later slots are user marks that addMark and
 * addAudioMark append. initMarkStore and initAudioMarkStore must run before any load, save or
 * delete call, because those calls use the stores directly. Parcelling carries the identity
 * strings, mark file names and both lists, but not the format, types, base path or current marks.
 */
package evderia.app.reader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Book implements Parcelable {
    
    /**
     * Created lazily by initMarkStore; loadMarks, saveMark and deleteMark call it directly, so
     * initMarkStore has to run first.
     */
    TextFile markStore = null;
    /**
     * Created lazily by initAudioMarkStore and used the same way by the audio mark methods.
     */
    TextFile audioMarkStore = null;
    public String id;
    public String label;
    public String title;
    public String author;
    public String filePath;
    public String entryPath;
    public String markFile;
    public String audioMarkFile;
    /**
     * Set by the parsers: "ncc.html" for an NCC book, or the NCX item's href from an OPF manifest.
     */
    String identifier;
    /**
     * Directory part of entryPath, set by the parsers for zipped books; BookImageGetter adds it
     * before zip entry names only when it is longer than one character.
     */
    public String basePath;
    
    /**
     * Null until setCurrentMark runs; it is not parcelled, so an unparcelled Book starts with
     * null.
     */
    public Mark currentMark;
    public Mark currentAudioMark;
    
    /**
     * Slot 0 is the reading position and later slots are bookmarks. Indices here are the same
     * indices passed to the store by saveMark and deleteMark.
     */
    public ArrayList<Mark> marks;
    public ArrayList<Mark> audioMarks;
    
    /**
     * 1 for a path ending in ".zip", otherwise 0, as set by detectFormat; it stays 0 until
     * detectFormat is called.
     */
    int format;
    int bookType;
    int entryType;
    
    /**
     * Android finds this public static field by name to rebuild a Book from a Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new BookCreator();

    /**
     * label stays null, and format, bookType and entryType stay 0; callers set them afterwards,
     * for example through detectFormat.
     */
    public Book(String id, String title, String author,
            String filePath, String entryPath) {
        super();
        this.id = id;
        this.title = title;
        this.author = author;
        this.filePath = filePath;
        this.entryPath = entryPath;

        // Mark files are named by title and id, e.g. title "Sea", id "17" gives "Sea17.mark" and
        // "AudioSea17.mark".
        markFile = title + id + ".mark";
        audioMarkFile = "Audio" + title + id + ".mark";
        marks = new ArrayList<Mark>();
        audioMarks = new ArrayList<Mark>();
        currentMark = null;
        currentAudioMark = null;
        basePath = "";
    }

    //Parcel constructor
    public Book(Parcel in) {
        super();
        // The lists must exist before readFromParcel, because readTypedList fills a list that is
        // passed in rather than returning one.
        marks = new ArrayList<Mark>();
        audioMarks = new ArrayList<Mark>();
        readFromParcel(in);
        // Fields that writeToParcel leaves out are reset or left at their defaults, so the
        // receiver has to run detectFormat and set the types again.
        currentMark = null;
        currentAudioMark = null;
        basePath = "";
    }
    
    /**
     * Reads in exactly the order writeToParcel writes; any change to one must be made to the
     * other.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        filePath = in.readString();
        entryPath = in.readString();
        markFile = in.readString();
        audioMarkFile = in.readString();
        in.readTypedList(marks, Mark.CREATOR);
        in.readTypedList(audioMarks, Mark.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int whichWay) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(filePath);
        dest.writeString(entryPath);
        dest.writeString(markFile);
        dest.writeString(audioMarkFile);
        dest.writeTypedList(marks);
        dest.writeTypedList(audioMarks);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setBookType(int type) {
        bookType = type;
    }

    public int getBookType() {
        return bookType;
    }

    /**
     * Updates the in-memory current mark, then rewrites slot 0 in both the list and the store with
     * a separate object, so later edits to the list do not change currentMark.
     */
    public void setCurrentMark(int markPage, int markIndex, int markOffset) {
        currentMark = new Mark(markPage, markIndex, markOffset);

        Mark newMark = new Mark(markPage, markIndex, markOffset);

        int numMarks = marks.size();
        // With an empty list only currentMark changes; slot 0 first appears through getFirstMark.
        if (numMarks > 0) {
            deleteMark(0);
            marks.add(0, newMark);
            saveMark(0);
        }
    }

    /**
     * If TextFile construction throws, the exception is dropped and the store stays null, so a
     * later call tries again.
     */
    public void initAudioMarkStore(Context context) {
        if (audioMarkStore == null) {
            try {
                audioMarkStore = new TextFile(context, audioMarkFile);
            } catch (Exception e) {
            }
        }
    }

    public void initMarkStore(Context context) {
        if (markStore == null) {
            try {
                markStore = new TextFile(context, markFile);
            } catch (Exception e) {
            }
        }
    }

    public void setIdentifier(String value) {
        identifier = value;
    }

    public int getFormat() {
        return format;
    }

    /**
     * The suffix check is case-sensitive: "book.zip" gives 1 and "book.ZIP" gives 0.
     */
    public void detectFormat() {
        if (filePath.endsWith(".zip")) {
            format = 1;
        } else {
            format = 0;
        }
    }

    /** Returns 0 when added, -1 if the mark already exists, -2 if the list is full. */
    public int addMark(int markPage, int markIndex, int markOffset) {
        int numMarks = marks.size();

        // The cap of 100 includes slot 0, so there can be at most 99 user marks.
        if (numMarks < 100) {
            Mark newMark = new Mark(markPage, markIndex, markOffset);

            boolean exists = false;
            // Starts at 1 so the reading-position slot is not compared; a bookmark at the current
            // position can still be added.
            for (int i = 1; i < numMarks; i++) {
                Mark mark = marks.get(i);
                if (mark.page == markPage && mark.index == markIndex
                        && mark.offset == markOffset) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                marks.add(newMark);
                // numMarks is the new mark's index. When the list was empty it is 0, and saveMark
                // then prepends instead of appending.
                saveMark(numMarks);
                return 0;
            } else {
                return -1;
            }
        } else {
            return -2;
        }
    }

    public int getMarkCount() {
        return marks.size();
    }

    /**
     * Guarantees that slot 0 exists; on an empty list it creates and stores a (0, 0, 0) mark.
     */
    public Mark getFirstMark() {
        if (marks.size() == 0) {
            Mark newMark = new Mark(0, 0, 0);
            marks.add(newMark);
            saveMark(0);
        }

        return marks.get(0);
    }

    public Mark getMark(int index) {
        return marks.get(index);
    }

    public void removeMark(int index) {
        deleteMark(index);
    }

    /**
     * Loads the store fresh, removes the same index from it and saves, then drops the list entry,
     * so both keep the same positions.
     */
    public void deleteMark(int index) {
        markStore.load();
        markStore.removeLine(index);
        markStore.save();
        marks.remove(index);
    }

    public void clearMarks() {
        // Clearing first stops the reloaded marks from being appended after the old ones.
        marks.clear();
        loadMarks();
    }

    /** Reads marks stored as "page|>index|>offset" lines. */
    public void loadMarks() {
        String line;
        int i;
        int start;
        int pos;

        markStore.load();

        if (markStore.load()) {
            markStore.rewind();

            // One array is reused for every line; a line that passes the check has overwritten all
            // three fields.
            String[] fields = new String[3];
            while ((line = markStore.readLine()) != null) {
                start = 0;
                // Splits on "|>" at most three times, so i records how far the split got.
                for (i = 0; i < 3; i++) {
                    pos = line.indexOf("|>", start);
                    if (pos == -1) {
                        fields[i] = line.substring(start);
                        break;
                    } else {
                        fields[i] = line.substring(start, pos);
                        start = pos + 2;
                    }
                }
                // i is 2 only with exactly two separators. "3|>12|>40" gives fields 3, 12, 40.
                // "3|>12" ends with i = 1, and "1|>2|>3|>4" with i = 3; either way the store is
                // deleted and reading stops, and marks read before that line stay in the list.
                if (i != 2) {
                    markStore.delete();
                    break;
                } else {
                    // A non-numeric field such as "a|>1|>2" makes Integer.parseInt throw
                    // NumberFormatException out of this method.
                    Mark mark = new Mark(Integer.parseInt(fields[0]),
                            Integer.parseInt(fields[1]),
                            Integer.parseInt(fields[2]));
                    marks.add(mark);
                }
            }
        }
    }

    /**
     * Writes "page|>index|>offset", the format loadMarks reads. Slot 0 goes through prependLine;
     * any other index goes through appendLine, which suits the last slot that addMark passes.
     */
    public void saveMark(int index) {
        Mark mark = marks.get(index);
        String value = mark.page + "|>" + mark.index + "|>" + mark.offset;

        markStore.load();
        markStore.rewind();
        if (index == 0) {
            markStore.prependLine(value);
        } else {
            markStore.appendLine(value);
        }
        markStore.save();
    }

    /** Returns 0 when added, -1 if the mark already exists, -2 if the list is full. */
    public int addAudioMark(int markPage, int markIndex, int markOffset) {
        int numMarks = audioMarks.size();

        // Same cap of 100 as addMark, with slot 0 included.
        if (numMarks < 100) {
            Mark newMark = new Mark(markPage, markIndex, markOffset);

            boolean exists = false;
            // Starts at 1, skipping the audio reading-position slot, as in addMark.
            for (int i = 1; i < numMarks; i++) {
                Mark mark = audioMarks.get(i);
                if (mark.page == markPage && mark.index == markIndex
                        && mark.offset == markOffset) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                audioMarks.add(newMark);
                saveAudioMark(numMarks);
                return 0;
            } else {
                return -1;
            }
        } else {
            return -2;
        }
    }

    public int getAudioMarkCount() {
        return audioMarks.size();
    }

    /**
     * Creates and stores a (0, 0, 0) slot 0 when the audio list is empty.
     */
    public Mark getFirstAudioMark() {
        if (audioMarks.size() == 0) {
            Mark newMark = new Mark(0, 0, 0);
            audioMarks.add(newMark);
            saveAudioMark(0);
        }

        return audioMarks.get(0);
    }

    public Mark getAudioMark(int index) {
        return audioMarks.get(index);
    }

    public void removeAudioMark(int index) {
        deleteAudioMark(index);
    }

    /**
     * Works like deleteMark, using audioMarkStore and the audio list.
     */
    public void deleteAudioMark(int index) {
        audioMarkStore.load();
        audioMarkStore.removeLine(index);
        audioMarkStore.save();
        audioMarks.remove(index);
    }

    public void clearAudioMarks() {
        audioMarks.clear();
        loadAudioMarks();
    }

    /**
     * Removes both files from the app's internal files directory; the in-memory lists and stores
     * are left as they are.
     */
    public void deleteMarkFiles(Context context) {
        context.getFileStreamPath(markFile).delete();
        context.getFileStreamPath(audioMarkFile).delete();
    }

    /** Reads audio marks stored as "page|>index|>offset" lines. */
    public void loadAudioMarks() {
        String line;
        int i;
        int start;
        int pos;

        audioMarkStore.load();

        if (audioMarkStore.load()) {
            audioMarkStore.rewind();

            String[] fields = new String[3];

            while ((line = audioMarkStore.readLine()) != null) {
                start = 0;
                for (i = 0; i < 3; i++) {
                    pos = line.indexOf("|>", start);
                    if (pos == -1) {
                        fields[i] = line.substring(start);
                        break;
                    } else {
                        fields[i] = line.substring(start, pos);
                        start = pos + 2;
                    }
                }

                // Same rule as loadMarks: exactly two separators, otherwise the store is deleted
                // and reading stops.
                if (i != 2) {
                    audioMarkStore.delete();
                    break;
                } else {
                    Mark mark = new Mark(Integer.parseInt(fields[0]),
                            Integer.parseInt(fields[1]),
                            Integer.parseInt(fields[2]));
                    audioMarks.add(mark);
                }
            }
        }
    }

    /**
     * Same line format and prepend/append choice as saveMark.
     */
    public void saveAudioMark(int index) {
        Mark mark = audioMarks.get(index);
        String value = mark.page + "|>" + mark.index + "|>" + mark.offset;

        audioMarkStore.load();
        audioMarkStore.rewind();
        if (index == 0) {
            audioMarkStore.prependLine(value);
        } else {
            audioMarkStore.appendLine(value);
        }
        audioMarkStore.save();
    }

    /**
     * Unlike setCurrentMark there is no size check, so slot 0 is expected to exist already, as
     * getFirstAudioMark ensures.
     */
    public void setCurrentAudioMark(int markPage, int markIndex, int markOffset) {
        currentAudioMark = new Mark(markPage, markIndex, markOffset);

        Mark newMark = new Mark(markPage, markIndex, markOffset);

        deleteAudioMark(0);
        audioMarks.add(0, newMark);
        saveAudioMark(0);
    }

    public String getEntryPath() {
        return entryPath;
    }

    public void setEntryType(int type) {
        entryType = type;
    }

    public int getEntryType() {
        return entryType;
    }
}
