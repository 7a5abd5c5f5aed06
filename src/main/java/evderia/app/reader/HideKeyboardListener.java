/*
 * Click listener that hides the soft keyboard for the activity's focused view; with no focused
 * view it does nothing.
 */
package evderia.app.reader;

import android.view.View;

class HideKeyboardListener implements View.OnClickListener {

    final ActivityDownload activity;

    HideKeyboardListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View focus = activity.getCurrentFocus();
        if (focus != null)
            activity.inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

}
