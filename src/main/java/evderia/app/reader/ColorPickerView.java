/*
 * Keeps the picked colour as an HSV triple plus a separate alpha and turns touches into changes of
 * those values. onMeasure asks for a density-scaled size, onSizeChanged splits the area into the
 * square, hue bar and alpha bar rectangles and pre-renders the hue bar, and onDraw paints all
 * three with markers for the current values. A touch fixes on ACTION_DOWN which part it started
 * in, and only that part follows later moves; each change goes to the listener and triggers a
 * redraw.
 */
package evderia.app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square, a hue bar on its right and, when visible, an alpha
 * bar below. Every pick is reported through OnColorChangedListener.
 */
public class ColorPickerView extends View {

	final ColorPickerDrawState state = new ColorPickerDrawState(this);
	OnColorChangedListener listener;
	/**
	 * Hue in degrees 0..360, saturation and value 0..1; getColor combines them with alpha.
	 */
	final float[] hsv = { 0f, 0f, 0f };
	int alpha = 0xff;
	boolean alphaSliderVisible = true;
	// 1 square, 2 hue bar, 3 alpha bar: the part the current touch started in
	int touchTarget = 0;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF satValRect = new RectF();
	final RectF hueRect = new RectF();
	final RectF alphaRect = new RectF();

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state.density = getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * With callback false the listener is not told; alpha is taken from the colour itself, whether
	 * or not the alpha bar is shown.
	 */
	public void setColor(int color, boolean callback) {
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		if (callback && listener != null) {
			listener.onColorChanged(getColor());
		}
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		if (!visible) {
			// Without the alpha bar the user cannot change alpha, so it is forced opaque.
			alpha = 0xff;
		}
		// The measured height depends on the alpha bar (250 dp with it, 210 dp without), so a new
		// layout pass is needed.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 280 dp wide; resolveSize caps or replaces it as the parent's spec requires.
		int width = resolveSize((int) (280 * state.density), widthMeasureSpec);
		int height = resolveSize((int) ((alphaSliderVisible ? 250 : 210) * state.density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float pad = 8 * state.density, bar = 30 * state.density;
		// With the alpha bar, the square and hue bar stop one bar and two paddings above the
		// bottom: at h = 500 px and density 2 (pad 16, bar 60), bottom is 500 − 16 − 60 − 16 = 408
		// and the alpha bar spans 424..484.
		float bottom = alphaSliderVisible ? h - pad - bar - pad : h - pad;
		satValRect.set(pad, pad, w - pad - bar - pad, bottom);
		hueRect.set(w - pad - bar, pad, w - pad, bottom);
		alphaRect.set(pad, bottom + pad, w - pad, h - pad);
		// The hue bar never changes, so it is drawn once into a bitmap.
		if (hueRect.width() > 0 && hueRect.height() > 0) {
			// Rebuilt on every size change; the (int) casts truncate, so the bitmap can be up to a
			// pixel smaller than hueRect.
			state.bitmap = Bitmap.createBitmap((int) hueRect.width(), (int) hueRect.height(), Bitmap.Config.ARGB_8888);
			state.canvas = new Canvas(state.bitmap);
			Paint line = new Paint();
			for (int y = 0; y < state.bitmap.getHeight(); y++) {
				// Row y gets hue 360 · (1 − y / height): hue 360 at the top, falling towards 0 at
				// the bottom, so at height 100 row 25 is hue 270; onDraw and onTouchEvent use the
				// same direction.
				line.setColor(Color.HSVToColor(new float[] { 360f - 360f * y / state.bitmap.getHeight(), 1f, 1f }));
				state.canvas.drawLine(0, y, state.bitmap.getWidth(), y, line);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saturation runs left to right from white to the pure hue; multiplying by the
		// white-to-black vertical gradient applies value, so the top-right corner is the full hue
		// and the bottom edge is black.
		Shader white = new LinearGradient(satValRect.left, 0, satValRect.right, 0,
				Color.WHITE, Color.HSVToColor(new float[] { hsv[0], 1f, 1f }), Shader.TileMode.CLAMP);
		Shader black = new LinearGradient(0, satValRect.top, 0, satValRect.bottom,
				Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(black, white, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(satValRect, paint);
		paint.setShader(null);
		if (state.bitmap != null) {
			canvas.drawBitmap(state.bitmap, hueRect.left, hueRect.top, null);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * state.density);
		// The ring is black over bright areas (value above 0.5) and white over dark ones, so it
		// stays visible.
		paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(satValRect.left + hsv[1] * satValRect.width(),
				satValRect.top + (1f - hsv[2]) * satValRect.height(), 6 * state.density, paint);
		paint.setColor(Color.BLACK);
		// Inverse of the touch mapping: hue 360 sits at the top edge and 0 at the bottom.
		float hueY = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
		canvas.drawRect(hueRect.left, hueY - 2 * state.density, hueRect.right, hueY + 2 * state.density, paint);
		paint.setStyle(Paint.Style.FILL);
		if (alphaSliderVisible) {
			int opaque = Color.HSVToColor(hsv);
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0,
					opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
			paint.setShader(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The part is fixed at touch-down; a drag that leaves its rectangle keeps changing
			// that part, and clamp keeps the values in range.
			touchTarget = satValRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2
					: (alphaSliderVisible && alphaRect.contains(x, y)) ? 3 : 0;
		} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
			// Up, cancel and every other action go to the default handling.
			return super.onTouchEvent(event);
		}
		if (touchTarget == 1) {
			hsv[1] = clamp((x - satValRect.left) / satValRect.width());
			hsv[2] = 1f - clamp((y - satValRect.top) / satValRect.height());
		} else if (touchTarget == 2) {
			hsv[0] = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
		} else if (touchTarget == 3) {
			// Alpha runs from 0 at the left edge to 255 at the right; three quarters across gives
			// 255 · 0.75 = 191.25, truncated to 191.
			alpha = (int) (255 * clamp((x - alphaRect.left) / alphaRect.width()));
		} else {
			// A gesture that began outside every part (target 0) changes nothing and is passed to
			// the default handling.
			return super.onTouchEvent(event);
		}
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		invalidate();
		return true;
	}

	/**
	 * Limits a fraction to 0..1.
	 */
	static float clamp(float f) {
		return f < 0f ? 0f : f > 1f ? 1f : f;
	}
}
