/*
 * Reacts to completion codes for library add and delete work. Codes 0 to 2 report a result, switch
 * to view mode 1 and show the main panel, and code 2 shows an alert whose OK button only closes
 * it. Code 3 reports a delete but keeps the current view mode and takes the screen out of edit
 * mode instead.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

class LibraryUpdateHandler extends Handler {

    final ActivityLibrary library;

    LibraryUpdateHandler(ActivityLibrary library) {
        this.library = library;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            case 0:
                library.showToast(Strings.activity_library_addbook_complete);
                library.setViewMode(1);
                library.showMainPanel();
                break;

            case 1:
                library.showToast(Strings.activity_library_delbook_complete);
                library.setViewMode(1);
                library.showMainPanel();
                break;

            case 2:
                new AlertDialog.Builder(library.context).setTitle(Strings.common_alert).setMessage(Strings.ver_free_add_book_max).setPositiveButton(Strings.common_ok, null).show();
                library.setViewMode(1);
                library.showMainPanel();
                break;

            case 3:
                library.showToast(Strings.activity_library_delbook_complete);
                library.showMainPanel();

                Button btn = (Button) library.findViewById(ViewIds.btn_lib_edit);
                btn.setText(Strings.common_edit);
                // Visibility 0 is VISIBLE and 4 is INVISIBLE, so the normal menu returns and the
                // edit menu hides. With editMode now 0, the refresh below makes the adapter hide
                // every row checkbox.
                library.editMode = 0;
                library.menuLayout.setVisibility(0);
                library.editMenuLayout.setVisibility(4);

                library.bookAdapter.notifyDataSetChanged();
                library.bookListView.setSelection(0);
                break;

        }
    }
}
