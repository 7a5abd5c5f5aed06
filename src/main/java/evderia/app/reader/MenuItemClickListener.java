/*
 * Handles the library menu. Item 0 opens the file viewer with app_state 6, item 1 opens the
 * download screen with app_state 16 after a language check, and any other item does nothing. Both
 * screens are started with request code 0, so their results return to the library under that code.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityLibrary library;

    MenuItemClickListener(ActivityLibrary library) {
        this.library = library;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;

        switch (position) {
            case 0:

                intent = new Intent(library, ActivityFileViewer.class);
                intent.putExtra("app_state", 6);
                library.startActivityForResult(intent, 0);
                break;

            case 1:

                // downloading is only offered for a Korean display language
                Locale locale = library.getResources().getConfiguration().locale;
                // Compares the locale's language name as rendered in the default locale with the
                // same name rendered in Korean. When the language is Korean both read alike, while
                // English gives "English" against its Korean name and fails. Two Korean locales
                // are tried, and a mismatch shows an alert whose OK button only closes it.
                String language = locale.getDisplayLanguage();

                if (language.equalsIgnoreCase(locale.getDisplayLanguage(Locale.KOREA)) || language.equalsIgnoreCase(locale.getDisplayLanguage(Locale.KOREAN))) {

                    intent = new Intent(library, ActivityDownload.class);
                    intent.putExtra("app_state", 16);
                    library.startActivityForResult(intent, 0);
                } else {

                    new AlertDialog.Builder(library).setTitle(Strings.common_alert).setMessage(Strings.activity_library_download_notavailable).setPositiveButton(Strings.common_ok, null).show();
                }

            default:
                break;
        }
    }
}
