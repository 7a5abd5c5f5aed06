/*
 * Holds a font and a background colour and repaints whenever either setter changes one, drawing
 * the sample text centred at the current size.
 */
package evderia.app.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview swatch of the colour picker: sample text in the font colour on the background colour.
 */
public class ColorPanelView extends View {

	int colorFont = Color.BLACK;
	int colorBg = Color.WHITE;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPanelView(Context context) {
		this(context, null);
	}

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setColorFont(int color) {
		colorFont = color;
		invalidate();
	}

	public void setColorBg(int color) {
		colorBg = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(colorBg);
		paint.setColor(colorFont);
		// Text size is half the view height, so a view 60 px tall draws 30 px text.
		paint.setTextSize(getHeight() / 2f);
		// Baseline y = (height − ascent − descent) / 2 centres the glyph box vertically; ascent is
		// negative, so subtracting it adds the height above the baseline.
		canvas.drawText("가 A", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
