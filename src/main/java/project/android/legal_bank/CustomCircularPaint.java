/*
 * Draws a ring-shaped progress indicator over an ImageView. It paints a full background ring and,
 * on top of it, an arc from twelve o'clock whose sweep is proportional to the percent set through
 * setProgress.
 */
package project.android.legal_bank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomCircularPaint extends ImageView {

	/**
	 * Starts at 100, so the ring is drawn full before any setProgress call.
	 */
	private int percent = 100;
	private int width = 120;
	private int height = 120;
	private Paint circlePaint;
	private Paint backPaint;
	private final static int STROKE_WIDTH = 8;

	public CustomCircularPaint(Context context) {
		super(context);
		initialize(context);
	}

	public CustomCircularPaint(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CustomCircularPaint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void initialize(Context context) {
		circlePaint = new Paint();
		circlePaint.setColor(Color.parseColor("#646349"));
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(STROKE_WIDTH);
		circlePaint.setStyle(Paint.Style.STROKE);

		backPaint = new Paint();
		backPaint.setColor(Color.parseColor("#a4a10a"));
		backPaint.setAntiAlias(true);
		backPaint.setStrokeWidth(STROKE_WIDTH);
		backPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		this.percent = progress;
		// postInvalidate schedules a redraw and may be called from a non-UI thread, as
		// ActivityStartup does.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF circleOval = new RectF();
		// The oval is inset by STROKE_WIDTH on every side, in the view's own coordinates.
		circleOval.left = STROKE_WIDTH;
		// Strokes are centered on the path, so the 8-pixel inset leaves 4 pixels between the
		// ring's outer edge and the view bounds.
		circleOval.right = getWidth() - STROKE_WIDTH;
		circleOval.bottom = getHeight() - STROKE_WIDTH;
		circleOval.top = STROKE_WIDTH;

		// Integer arithmetic: 25 gives 90 degrees, and 33 gives 11880 / 100 = 118.
		int angle = percent * 360 / 100;

		// A start angle of -90 is the top, and positive sweeps go clockwise; the background ring
		// is drawn first so that the progress arc covers it.
		canvas.drawArc(circleOval, -90, 360, false, backPaint);
		canvas.drawArc(circleOval, -90, angle, false, circlePaint);
	}

}
