/*
 * Keeps the view spinner's content description equal to the selected option's text. From the
 * second selection event on, it switches the library to the view mode with the same index as the
 * chosen option.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final ActivityLibrary library;

    SpinnerSelectionListener(ActivityLibrary library) {
        this.library = library;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        library.viewSpinner.setContentDescription(library.viewOptions[position]);

        // the first selection event only marks the spinner as ready
        if (!library.ready) {

            library.ready = true;
        } else {

            library.setViewMode(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
