package com.norraVik.widget.modifyselfhead.clipwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The head crop window: the picture set with setBitmap can be moved and zoomed under a square
 * frame in the middle, and clip returns the part inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

	/** the frame's margin to the left and right edges */
	private static final int FRAME_MARGIN = 40;

	private Bitmap bitmap = null;
	private final Matrix matrix = new Matrix();
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint();
	private final ScaleGestureDetector scaleDetector;
	private float lastX = 0;
	private float lastY = 0;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		this.shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
		this.framePaint.setColor(Color.WHITE);
		this.framePaint.setStyle(Paint.Style.STROKE);
		this.framePaint.setStrokeWidth(2);
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Shows the picture scaled to cover the frame, centred.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.fitToFrame();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.fitToFrame();
	}

	private RectF getFrame() {
		int size = Math.max(0, Math.min(getWidth(), getHeight()) - FRAME_MARGIN * 2);
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		return new RectF(left, top, left + size, top + size);
	}

	private void fitToFrame() {
		this.matrix.reset();
		if (this.bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF frame = getFrame();
		float scale = Math.max(frame.width() / this.bitmap.getWidth(), frame.height() / this.bitmap.getHeight());
		this.matrix.postScale(scale, scale);
		this.matrix.postTranslate(frame.centerX() - this.bitmap.getWidth() * scale / 2f,
				frame.centerY() - this.bitmap.getHeight() * scale / 2f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.lastX = event.getX();
				this.lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!this.scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					this.matrix.postTranslate(event.getX() - this.lastX, event.getY() - this.lastY);
					invalidate();
				}
				this.lastX = event.getX();
				this.lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				this.lastX = event.getX(remaining);
				this.lastY = event.getY(remaining);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, this.matrix, null);
		}
		RectF frame = getFrame();
		Path shade = new Path();
		shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		shade.addRect(frame, Path.Direction.CCW);
		canvas.drawPath(shade, this.shadePaint);
		canvas.drawRect(frame, this.framePaint);
	}

	/**
	 * The part of the picture inside the frame, at the frame's size on screen.
	 */
	public Bitmap clip() {
		RectF frame = getFrame();
		int size = Math.max(1, (int) frame.width());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate(-frame.left, -frame.top);
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, this.matrix, null);
		}
		return result;
	}
}
