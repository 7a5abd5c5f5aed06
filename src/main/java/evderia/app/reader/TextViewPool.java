/*
 * Recycles at most four TextViews for text ranges and records which range each view shows. Ranges
 * of line, start column and end column are added first. obtainTextView then binds a view to a
 * range, creating holders until four exist and afterwards reusing one detached from its parent.
 * The style setters reach every view created so far. setContext must come before the first
 * obtainTextView, since holders inflate their views from it.
 */
package evderia.app.reader;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TextViewPool {
    Context context = null;
    LinearLayout container = null;
    int nextIndex = 0;
    public ArrayList<TextViewHolder> views = new ArrayList<>();
    public ArrayList<LineRange> ranges = new ArrayList<>();

    public int findRange(int line, int column) {
        int count = this.ranges.size();
        for (int i = 0; i < count; i++) {
            LineRange range = this.ranges.get(i);
            if (range.line == line && range.start <= column && range.end >= column) {
                return i;
            }
        }
        return -1;
    }

    public LineRange getRange(int index) {
        return this.ranges.get(index);
    }

    public void setLineSpacing(float value) {
        for (int i = 0; i < 4; i++) {
            if (i < this.views.size()) {
                this.views.get(i).textView.setLineSpacing(0.0f, value);
            }
        }
    }

    public int rangeCount() {
        return this.ranges.size();
    }

    public void addRange(int line, int start, int end) {
        this.ranges.add(new LineRange(line, start, end));
    }

    public void setContext(Context cx) {
        this.context = cx;
    }

    public void setContainer(LinearLayout obj) {
        this.container = obj;
    }

    public TextView obtainTextView(int rangeIndex) {
        TextViewHolder holder;
        if (this.views.size() >= 4) {
            // The pool holds four views; reuse the next one that is not attached to a parent
            while (true) {
                holder = this.views.get(this.nextIndex);
                if (holder.textView.getParent() == null) {
                    break;
                }
                this.nextIndex++;
                if (this.nextIndex >= 4) {
                    this.nextIndex = 0;
                }
            }
            // The old range drops its view reference, so no range points at a view now showing
            // another range.
            this.ranges.get(holder.rangeIndex).view = null;
            ViewGroup.LayoutParams lp = holder.textView.getLayoutParams();
            if (lp != null) {
                // WRAP_CONTENT undoes any fixed height from the view's previous use.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.textView.setLayoutParams(lp);
            }
            holder.textView.setText("");
            // Moves past the reused view so the next search starts at the following slot, wrapping
            // from 3 to 0.
            this.nextIndex++;
            if (this.nextIndex >= 4) {
                this.nextIndex = 0;
            }
        } else {
            holder = new TextViewHolder(this);
            this.views.add(holder);
        }
        // rangeIndex must be a valid index into ranges; after this the range and holder point at
        // each other.
        this.ranges.get(rangeIndex).view = holder.textView;
        holder.rangeIndex = rangeIndex;
        return holder.textView;
    }

    public void setTextColors(int colorFg, int colorBg) {
        for (int i = 0; i < 4; i++) {
            if (i < this.views.size()) {
                TextView textView = this.views.get(i).textView;
                textView.setTextColor(colorFg);
                textView.setBackgroundColor(colorBg);
            }
        }
    }

    public void setTextSize(int size) {
        for (int i = 0; i < 4; i++) {
            if (i < this.views.size()) {
                this.views.get(i).textView.setTextSize(size);
            }
        }
    }
}
