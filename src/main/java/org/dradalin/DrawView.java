/*
 * Keeps every stroke in one Path: touch-down starts a new subpath at the finger, each move adds a
 * straight segment to the new point and requests a redraw, and onDraw paints the whole Path, so
 * strokes accumulate and are never cleared.
 */
package org.dradalin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing canvas of DrawActivity: draws the user's finger strokes on a white page.
 */
public class DrawView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawView(Context context) {
		super(context);
		setFocusable(true);
		setBackgroundColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			path.moveTo(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			path.lineTo(event.getX(), event.getY());
		} else {
			// Lifting the finger and other actions add nothing and get the default handling.
			return super.onTouchEvent(event);
		}
		invalidate();
		return true;
	}
}
