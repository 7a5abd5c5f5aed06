/*
 * Handles taps on library rows by either toggling a row's delete checkbox or opening a book or
 * folder, based on the library's edit, view and find state. Taps are ignored while library.pending
 * is set. LibraryEventHandler sets pending on two-finger view-mode gestures and clears it on a
 * one-finger gesture of type 1. Each tap position is resolved against the list that the current
 * viewMode shows.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class BookItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityLibrary library;

    BookItemClickListener(ActivityLibrary library) {
        this.library = library;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Book bookInfo;

        if (!library.pending) {

            if (library.editMode == 1) {

                // In edit mode the tap only flips the row checkbox, and the checked-change
                // listener that LibraryBookAdapter attaches to it then records the selection.
                CheckBox childChkBox = (CheckBox) view.findViewById(ViewIds.chk_lib_del);
                childChkBox.setChecked(!childChkBox.isChecked());
            } else {

                // Mode 0 reads recent books, 1 the full list, 2 the folder list and 3 the books of
                // the selected folder. The filtered list is used only when findState is 2.
                switch (library.viewMode) {
                    case 0:
                        bookInfo = library.bookStore.getRecentBook(position);
                        library.showBookInfo(bookInfo);
                        break;

                    case 1:
                        if (library.findState == 2) {
                            bookInfo = library.bookStore.getFilteredBook(position);
                        } else {
                            bookInfo = library.bookStore.getBook(position);
                        }
                        library.showBookInfo(bookInfo);
                        break;

                    case 2:
                        // open the folder and show its books
                        library.bookStore.selectFolder(position);
                        // Both library.viewMode and the adapter's own mode are set, because the
                        // adapter reads only its own field to pick counts and titles.
                        library.viewMode = 3;
                        library.bookAdapter.setMode(3);
                        library.findButton.setEnabled(true);
                        library.bookAdapter.notifyDataSetChanged();
                        library.bookListView.setSelection(0);

                        // Event type 8 is the accessibility view-focused event, so a screen reader
                        // announces the title and the refreshed list.
                        library.titleText.sendAccessibilityEvent(8);
                        library.bookListView.sendAccessibilityEvent(8);
                        break;

                    case 3:
                        if (library.findState == 2) {
                            bookInfo = library.bookStore.getFilteredBook(position);
                        } else {
                            bookInfo = library.bookStore.getFolderBook(position);
                        }
                        library.showBookInfo(bookInfo);
                        break;
                }
            }
        }
    }
}
