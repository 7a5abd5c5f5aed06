/*
 * An alert dialog that hosts a color picker and a panel showing the font and background colors
 * side by side. The changeTarget code decides which color the picker edits: 1 for the font, 2 for
 * the background, any other value for both. Each pick updates the matching part of the panel and
 * is then passed on to an optional listener.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class ColorPickerDialog extends AlertDialog implements OnColorChangedListener {
    /**
     * Kept for the dialog's lifetime, because onColorChanged reads it on every pick as well as
     * during setup.
     */
    private int changeTarget = 0;
    private OnColorChangedListener listener;
    private ColorPickerView colorPickerView;
    private ColorPanelView colorPanelView;

    public ColorPickerDialog(Context context, int colorFont, int colorBg, int changeTarget) {
        this(context, colorFont, colorBg, changeTarget, null);
    }

    public ColorPickerDialog(Context context, int colorFont, int colorBg, int changeTarget, OnColorChangedListener listener) {
        super(context);
        this.listener = listener;
        this.changeTarget = changeTarget;
        initialize(colorFont, colorBg);
    }

    private void initialize(int colorFont, int colorBg) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        buildLayout(colorFont, colorBg);
    }

    private void buildLayout(int colorFont, int colorBg) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(Layouts.dialog_color_picker, null);
        setView(layout);
        setTitle("Pick a Color");
        setIcon(android.R.drawable.ic_dialog_info);

        colorPickerView = (ColorPickerView) layout.findViewById(ViewIds.color_picker_view);
        colorPanelView = (ColorPanelView) layout.findViewById(ViewIds.color_panel_new);
        colorPickerView.setOnColorChangedListener(this);

        Log.d("color", "picker ChangeColorNum : "+changeTarget+","+colorFont+","+colorBg);

        if(changeTarget == 1) {
            colorPickerView.setColor(colorFont, true);
        } else if(changeTarget == 2) {
            colorPickerView.setColor(colorBg, true);
        } else {
            // For any other target both colors are pushed into the picker in order, font first,
            // then background.
            colorPickerView.setColor(colorFont, true);
            colorPickerView.setColor(colorBg, true);
        }

        // The panel always shows both starting colors, whichever one is being edited.
        colorPanelView.setColorFont(colorFont);
        colorPanelView.setColorBg(colorBg);
    }

    /**
     * Reads the picker's current color, not the last value handed to the listener.
     */
    public int getColor() {
        return colorPickerView.getColor();
    }

    @Override
    public void onColorChanged(int color) {
        if(changeTarget == 1) {
            colorPanelView.setColorFont(color);
        } else if(changeTarget == 2) {
            colorPanelView.setColorBg(color);
        } else {
            colorPanelView.setColorFont(color);
            colorPanelView.setColorBg(color);
        }

        // The listener is optional and is only called after the panel has been updated.
        if(listener != null)
            listener.onColorChanged(color);
    }

    public void setAlphaSliderEnabled(boolean enabled) {
        colorPickerView.setAlphaSliderVisible(enabled);
    }
}
