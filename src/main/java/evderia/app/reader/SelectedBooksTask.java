/*
 * Removes every entry checked in selectedItems from the list the current viewMode shows, then
 * dismisses the progress dialog and sends code 3 to uiHandler. Each branch first collects the
 * checked entries and removes them only afterwards, so every selectedItems key is resolved as a
 * position before any removal can shift the list. Keys whose value is false are skipped.
 */
package evderia.app.reader;

import java.util.ArrayList;

class SelectedBooksTask implements Runnable {
    final ActivityLibrary library;

    SelectedBooksTask(ActivityLibrary library) {
        this.library = library;
    }

    @Override
    public void run() {
        ArrayList<Book> list = new ArrayList<Book>();
        ArrayList<String> folderList = new ArrayList<String>();
        int i;

        // Mode 2 removes books by folder key. Mode 0 collects recent books for removeFromRecent.
        // Mode 1 uses removeBook, taking picks from the filtered list when findState is 2 and from
        // the full list otherwise.
        if (library.viewMode == 2) {
            for (i = 0; i < library.selectedItems.size(); ++i) {
                if (library.selectedItems.valueAt(i)) {
                    folderList.add(library.bookStore.getFolderKey(library.selectedItems.keyAt(i)));
                }
            }

            for (i = 0; i < folderList.size(); ++i) {
                library.bookStore.removeFolderBooks(folderList.get(i));
            }
        } else if (library.viewMode == 0) {
            for (i = 0; i < library.selectedItems.size(); ++i) {
                if (library.selectedItems.valueAt(i)) {
                    list.add(library.bookStore.getRecentBook(library.selectedItems.keyAt(i)));
                }
            }

            for (i = 0; i < list.size(); ++i) {
                library.bookStore.removeFromRecent(list.get(i));
            }
        } else if (library.viewMode == 1) {
            if (library.findState == 2) {
                for (i = 0; i < library.selectedItems.size(); ++i) {
                    if (library.selectedItems.valueAt(i)) {
                        list.add(library.bookStore.getFilteredBook(library.selectedItems.keyAt(i)));
                    }
                }
            } else {
                for (i = 0; i < library.selectedItems.size(); ++i) {
                    if (library.selectedItems.valueAt(i)) {
                        list.add(library.bookStore.getBook(library.selectedItems.keyAt(i)));
                    }
                }
            }

            for (i = 0; i < list.size(); ++i) {
                library.bookStore.removeBook(list.get(i));
            }
        } else if (library.findState == 2) {
            for (i = 0; i < library.selectedItems.size(); ++i) {
                if (library.selectedItems.valueAt(i)) {
                    list.add(library.bookStore.getFilteredBook(library.selectedItems.keyAt(i)));
                }
            }

            for (i = 0; i < list.size(); ++i) {
                library.bookStore.removeBook(list.get(i));
            }
        } else {
            for (i = 0; i < library.selectedItems.size(); ++i) {
                if (library.selectedItems.valueAt(i)) {
                    list.add(library.bookStore.getFolderBook(library.selectedItems.keyAt(i)));
                }
            }

            for (i = 0; i < list.size(); ++i) {
                library.bookStore.deleteBook(list.get(i));
            }
        }

        // The completion message is sent only after every removal in the chosen branch has run.
        library.progressDialog.dismiss();
        library.uiHandler.sendEmptyMessage(3);
    }
}
