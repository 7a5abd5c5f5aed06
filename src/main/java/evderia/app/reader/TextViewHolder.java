/*
 * Pairs a TextView inflated from the pool's context with the index of the line range it currently
 * shows; without a context the view stays null.
 */
package evderia.app.reader;

import android.view.View;
import android.widget.TextView;

class TextViewHolder {
    final TextViewPool pool;
    int rangeIndex;
    TextView textView;

    public TextViewHolder(TextViewPool textViewPool) {
        this.pool = textViewPool;
        if (this.pool.context != null) {
            this.textView = (TextView) View.inflate(this.pool.context, Layouts.textview_maincontentsunit, null);
        }
    }
}
