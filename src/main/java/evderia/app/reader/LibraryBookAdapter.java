/*
 * Feeds the library list from a BookLibrary and switches the data source by mode: recent books
 * (0), folders (2), the books of the selected folder (3), and the full list for any other mode.
 * The activity keeps mode in step through setMode. In mode 3 and the default branch, any findState
 * other than 0 swaps in the filtered list. getCount, getNameAt and getView must pick the same
 * source for a mode, or a position would index a list of a different length. Each row caches its
 * views in a BookViewHolder stored as the row tag.
 */
package evderia.app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

class LibraryBookAdapter extends BaseAdapter {

    Context context;
    int layoutId;
    BookLibrary data;
    LayoutInflater inflater;
    /**
     * Starts at 1, which falls into the default branch, so the full list is shown until setMode is
     * called.
     */
    int mode = 1;

    final ActivityLibrary library;

    public LibraryBookAdapter(ActivityLibrary library, Context context, int layoutId, BookLibrary data) {
        this.library = library;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.layoutId = layoutId;
    }

    /**
     * Returns the text shown at pos for the current mode, and getItem returns the same string. In
     * mode 2 this is the folder name rather than a book title.
     */
    public String getNameAt(int pos) {
        String name;

        switch (mode) {

            case 0:
                name = data.getRecentTitle(pos);
                break;

            case 2:
                name = data.getFolderName(pos);
                break;

            case 3:
                if (library.findState != 0) {
                    name = data.getFilteredTitle(pos);
                } else name = data.getSelectedTitle(pos);

                break;

            default:
                if (library.findState != 0) {
                    name = data.getFilteredTitle(pos);
                } else name = data.getTitle(pos);

                break;
        }

        return name;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        int count;

        switch (mode) {

            case 0:
                count = data.recentCount();
                break;

            case 2:
                count = data.folderCount();
                break;

            case 3:
                if (library.findState != 0)
                    count = data.filteredCount();
                else
                    count = data.selectedBookCount();

                break;

            default:
                if (library.findState != 0)
                    count = data.filteredCount();
                else
                    count = data.bookCount();

                break;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return getNameAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed in. The checkbox listeners
        // and its non-focusable flag are set once here and stay with the row when it is recycled,
        // so a reused row only needs its position refreshed.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);

            viewHolder = new BookViewHolder(library);
            viewHolder.titleView = (TextView) convertView.findViewById(ViewIds.book_title);
            viewHolder.authorView = (TextView) convertView.findViewById(ViewIds.book_author);

            viewHolder.checkBox = convertView.findViewById(ViewIds.chk_lib_del);
            ((CheckBox) viewHolder.checkBox).setOnCheckedChangeListener(library.checkedChangeListener);
            viewHolder.checkBox.setOnTouchListener(library.touchListener);
            // A focusable checkbox would take clicks away from the list row, and
            // BookItemClickListener depends on those row clicks.
            viewHolder.checkBox.setFocusable(false);

            viewHolder.position = position;
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (BookViewHolder) convertView.getTag();
            viewHolder.position = position;
        }

        // Set on every bind, before the check below fires the change listener, so the checkbox tag
        // always points at the holder of the row shown now.
        viewHolder.checkBox.setTag(viewHolder);

        // In edit mode the check state is rebuilt from selectedItems for this position, because a
        // recycled row may still show the previous row's state. Outside edit mode the box keeps
        // its place in the layout but is invisible.
        if (library.editMode == 1) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (!library.selectedItems.get(position)) {
                ((CheckBox) viewHolder.checkBox).setChecked(false);
            } else ((CheckBox) viewHolder.checkBox).setChecked(true);

        } else viewHolder.checkBox.setVisibility(View.INVISIBLE);

        switch (mode) {
            case 0:
                viewHolder.titleView.setText(data.getRecentTitle(position));
                viewHolder.authorView.setText(data.getRecentAuthor(position));
                break;

            case 2:
                viewHolder.titleView.setText(data.getFolderName(position));

                // show the folder path relative to the storage root
                String strFolderPath = data.getFolderKey(position);
                // Example: with fileViewerRoot "/mnt/sdcard" and key "/mnt/sdcard/Books", the
                // root's length is cut from the front, giving "SDcard/Books". A key containing the
                // fixed package string below keeps its full path but gets the download-folder
                // title. Otherwise, a key containing sdcardPath loses that many leading
                // characters.
                if ((library.fileViewerRoot != null) && (strFolderPath.contains(library.fileViewerRoot)))
                    strFolderPath = "SDcard" + strFolderPath.substring(library.fileViewerRoot.length());
                else if (strFolderPath.contains("evderia.app.luxdaisy")) {

                    viewHolder.titleView.setText(Strings.activity_library_downloadfoldername);
                } else if (strFolderPath.contains(library.sdcardPath)) {

                    strFolderPath = strFolderPath.substring(library.sdcardPath.length());
                }

                viewHolder.authorView.setText(strFolderPath);
                break;

            case 3:
                if (library.findState != 0) {
                    viewHolder.titleView.setText(data.getFilteredTitle(position));
                    viewHolder.authorView.setText(data.getFilteredAuthor(position));
                } else {
                    viewHolder.titleView.setText(data.getSelectedTitle(position));
                    viewHolder.authorView.setText(data.getSelectedAuthor(position));
                }
                break;

            default:
                if (library.findState != 0) {
                    viewHolder.titleView.setText(data.getFilteredTitle(position));
                    viewHolder.authorView.setText(data.getFilteredAuthor(position));
                } else {
                    viewHolder.titleView.setText(data.getTitle(position));
                    viewHolder.authorView.setText(data.getAuthor(position));
                }
                break;
        }

        return convertView;
    }
}
