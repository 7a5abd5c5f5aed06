package evderia.app.reader;

import android.text.Spannable;
import android.widget.TextView;

/**
 * One block of paragraphs of a section, shown by one pooled TextView. Start and end are inclusive.
 */
public class LineRange {
    int line;
    int start;
    int end;
    TextView view = null;
    Spannable spannable = null;

    public LineRange(int line, int start, int end) {
        this.line = line;
        this.start = start;
        this.end = end;
    }

    public int getSection() {
        return this.line;
    }

    public int getParagraph() {
        return this.start;
    }

    public int getEndParagraph() {
        return this.end;
    }

    public TextView getView() {
        return this.view;
    }

    public Spannable getSpannable() {
        return this.spannable;
    }

    public void setSpannable(Spannable s) {
        this.spannable = s;
    }
}
