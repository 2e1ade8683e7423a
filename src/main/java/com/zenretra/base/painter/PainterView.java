package com.zenretra.base.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The lesson's step image with the user's strokes over it. In edit mode touches draw strokes with
 * mPaint (or erase strokes, never the image); in drag mode they move and pinch-zoom the picture.
 */
public class PainterView extends ImageView {
	public Paint mPaint;

	private static class Stroke {
		final Path path;
		final Paint paint;

		Stroke(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
	private final Matrix zoom = new Matrix();
	private final Matrix inverse = new Matrix();
	private boolean drag = true, erase = false;
	private Path path;
	private float lastX, lastY, lastDistance;

	public PainterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5);
		// Save and share read the drawing cache before any step change has built one.
		setDrawingCacheEnabled(true);
	}

	public void editMode() {
		drag = false;
	}

	public void dragMode() {
		drag = true;
	}

	public void paintMode() {
		erase = false;
	}

	public void eraserMode() {
		erase = true;
	}

	public void resetMatrix() {
		zoom.reset();
		invalidate();
	}

	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	public void setWidht(int width) {
		mPaint.setStrokeWidth(width);
	}

	public void Undo() {
		if (!strokes.isEmpty()) undone.add(strokes.remove(strokes.size() - 1));
		invalidate();
	}

	public void Redo() {
		if (!undone.isEmpty()) strokes.add(undone.remove(undone.size() - 1));
		invalidate();
	}

	public void clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(zoom);
		super.onDraw(canvas);
		// Strokes share a layer of their own, so the eraser clears strokes and not the image.
		int layer = canvas.saveLayer(null, null);
		for (Stroke stroke : strokes) canvas.drawPath(stroke.path, stroke.paint);
		canvas.restoreToCount(layer);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drag) return onDrag(event);
		// Strokes are kept in picture coordinates, so they follow the zoom.
		float[] point = { event.getX(), event.getY() };
		zoom.invert(inverse);
		inverse.mapPoints(point);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				path = new Path();
				path.moveTo(point[0], point[1]);
				Paint paint = new Paint(mPaint);
				if (erase) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				strokes.add(new Stroke(path, paint));
				undone.clear();
				break;
			case MotionEvent.ACTION_MOVE:
				if (path != null) path.lineTo(point[0], point[1]);
				break;
			case MotionEvent.ACTION_UP:
				path = null;
				break;
		}
		invalidate();
		return true;
	}

	private boolean onDrag(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				lastDistance = distance(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float distance = distance(event);
					float scale = distance / lastDistance;
					zoom.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					lastDistance = distance;
				} else {
					zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays down goes on moving the picture from where it is.
				int stays = (event.getActionIndex() == 0) ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				invalidate();
				return true;
		}
		lastX = event.getX();
		lastY = event.getY();
		invalidate();
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
