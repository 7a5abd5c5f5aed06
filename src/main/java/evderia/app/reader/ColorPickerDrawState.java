/*
 * Groups a color picker with its drawing density, canvas and bitmap; only the picker is set by the
 * constructor.
 */
package evderia.app.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class ColorPickerDrawState {
    final ColorPickerView picker;
    public float density;
    public Canvas canvas;
    public Bitmap bitmap;

    ColorPickerDrawState(ColorPickerView picker) {
        this.picker = picker;
    }
}
