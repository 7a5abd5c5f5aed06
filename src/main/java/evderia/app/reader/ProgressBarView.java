package evderia.app.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarView extends View {

	/**
	 * Filled width in pixels, set by setPercent.
	 */
	int progressWidth = 0;
	/**
	 * Index into heightSteps; 0 hides the bar, and values above 3 are out of range.
	 */
	int level = 0;
	/**
	 * Heights before density scaling; level 2 at density 2.0 draws 20 pixels.
	 */
	final int[] heightSteps = {0, 5, 10, 15};
	Paint progressPaint;
	Paint backgroundPaint;
	/**
	 * Last width given by the parent's measure spec; the background spans all of it.
	 */
	int measuredWidth = 0;
	
	public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressBarView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Level 0 draws nothing, not even the background.
		if(level == 0)
			return;
		canvas.drawRect(0, 0, measuredWidth, heightSteps[level] * ActivityReader.screenDensity, backgroundPaint);
		// Drawn after the background so the filled part lies on top.
		canvas.drawRect(0, 0, progressWidth, heightSteps[level] * ActivityReader.screenDensity, progressPaint);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// A plain View skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		
		progressPaint = new Paint();
		backgroundPaint = new Paint() ;
		
		progressPaint.setColor(Color.BLUE);
		backgroundPaint.setColor(Color.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		switch (heightMode) {
        	case MeasureSpec.AT_MOST:
        		// When the parent only gives a limit, the height becomes the preset step for the
        		// level, without density scaling.
        		heightSize = heightSteps[level];
        		break;
        	case MeasureSpec.EXACTLY:
        	case MeasureSpec.UNSPECIFIED:
        	default:
        		break;
		}
		
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightSize);
	}
	
	public void setBgColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setHeight(int lv) {
		level = lv;
		invalidate();
		// A height change alters the measured size, so a new layout pass is needed as well as a
		// redraw.
		requestLayout();
	}

	public void setPercent(int percent) {
		// Multiplies before dividing to keep integer precision: a 1080-pixel screen at 37 percent
		// gives 39960 / 100 = 399 pixels.
		progressWidth = ActivityReader.screenWidth * percent / 100;
		invalidate();
	}
}
