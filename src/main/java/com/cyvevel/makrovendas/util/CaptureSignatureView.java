/*
 * Captures a hand-drawn signature: touch down starts a path, each move extends it with smoothed
 * curves, and lifting the finger commits the path into an offscreen bitmap, which getBitmap and
 * getBytes export scaled. onDraw paints white, then the committed bitmap, then the stroke still in
 * progress. The bitmap and its canvas exist only after onSizeChanged has run, and each resize
 * replaces them, which drops what was drawn.
 */
package com.cyvevel.makrovendas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CaptureSignatureView extends View {

	private Paint paint;
	private Path path;

	private float lastX, lastY;

	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Canvas canvas;

	/**
	 * Minimum movement in pixels, on either axis, for a move event to extend the stroke; the
	 * stroke width starts from the same value.
	 */
	private float tolerance = 4;
	private float strokeWidth = tolerance;

	public CaptureSignatureView(Context context, AttributeSet atts) {
		super(context, atts);

		path = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.argb(255, 0, 0, 0));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
	}

	private void startStroke(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * Path.isEmpty is true when only moveTo was called, so a tap with no accepted movement is
	 * drawn as a dot; otherwise the final lineTo joins the last midpoint to the last accepted
	 * point.
	 */
	private void endStroke() {
		if (!path.isEmpty()) {
			path.lineTo(lastX, lastY);
			canvas.drawPath(path, paint);
		} else {
			canvas.drawPoint(lastX, lastY, paint);
		}

		path.reset();
	}

	private void continueStroke(float x, float y) {
		final float dx = Math.abs(x - lastX);
		final float dy = Math.abs(y - lastY);

		// Small movements are ignored; the curve is smoothed through the midpoint.
		if (dx >= tolerance || dy >= tolerance) {
			// With tolerance 4, a move of 3 px on both axes is skipped and lastX/lastY stay put,
			// so a slow drag builds up until one axis reaches 4.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	public void clear() {
		canvas.drawColor(Color.WHITE);
		invalidate();
	}

	public Bitmap getBitmap() {
		// Stretches to a fixed 640 by 133 without keeping the aspect ratio. The bitmap starts
		// transparent, so until clear() fills it white the export has a transparent background.
		return Bitmap.createScaledBitmap(bitmap, 640, 133, false);
	}

	public byte[] getBytes() {
		Bitmap b = getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 50, bos);
		return bos.toByteArray();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);

		if (h <= 0) h = ((View) getParent()).getHeight();

		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			continueStroke(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			endStroke();
			invalidate();
			break;
		}

		return true;
	}
}
