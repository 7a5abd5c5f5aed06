/*
 * Callback that gets each newly picked color as an int.
 */
package evderia.app.reader;

public interface OnColorChangedListener {
    void  onColorChanged(int color);
}
