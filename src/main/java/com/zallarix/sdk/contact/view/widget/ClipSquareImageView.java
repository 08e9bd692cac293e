/*
 * An ImageView that lets the user pan and zoom a picture behind a fixed crop box, then cuts that
 * box out as a bitmap. When a layout pass runs and initing is false, initBaseMatrix sizes the box
 * from the view size, margin and aspectRatio, fits the drawable to it in baseMatrix and clears
 * suppMatrix. GestureHandler turns drags, pinches and double taps (via AnimatedZoomRunnable) into
 * changes to suppMatrix. Each change goes through updateMatrix, which calls center and then shows
 * baseMatrix followed by suppMatrix. The two clip methods read the box back using the same
 * cropWidth and cropHeight.
 */
package com.zallarix.sdk.contact.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 自由裁剪的图片view
 */
public class ClipSquareImageView extends ImageView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    //裁剪比例
    public double aspectRatio = 1.0;
    //外边距
    private final static int margin = 50;
    /**
     * Crop box size in view pixels, set by initBaseMatrix; center and both clip methods treat the
     * box as centred in the view.
     */
    private int cropWidth;
    private int cropHeight;

    //缩小比例
    private float minScale = 1.0f;
    //基准比例
    private float midScale = 2.0f;
    //最大比例
    private float maxScale = 4.0f;

    /**
     * Set by initBaseMatrix once a drawable is present, so later layout passes do not refit the
     * image and undo the user's pan and zoom; setIniting(false) lets the next layout refit it.
     */
    private boolean initing = false;

    // base matrix is the matrix that displays the image within the view.
    private Matrix baseMatrix;
    // supported matrix is the matrix that applies extra scaling and translation on top of baseMatrix.
    private Matrix suppMatrix;

    private GestureHandler gestureHandler;

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayMatrix = new Matrix();

        // MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        // The view listens to its own touches and passes them to gestureHandler.
        setOnTouchListener(this);

        gestureHandler = new GestureHandler(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // register global layout listener
        ViewTreeObserver vto = getViewTreeObserver();
        // Layout callbacks are what trigger initBaseMatrix once the view has a real size.
        vto.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // remove global layout listener
        ViewTreeObserver vto = getViewTreeObserver();
        vto.removeGlobalOnLayoutListener(this);
    }

    // OnGlobalLayoutListener callback
    @Override
    public void onGlobalLayout() {
        if (!initing) {
            initBaseMatrix();
        }
    }

    /**
     * Passing false makes the next global layout call initBaseMatrix again, for example after a
     * new image or aspect ratio.
     */
    public void setIniting(boolean initing) {
        this.initing = initing;
    }

    /**
     * Fits the drawable so it exactly covers the crop box on one side and overflows on the other.
     * Example: view 1080x1920, aspectRatio 1, drawable 2000x1000 gives a 980x980 box and scale
     * 980/1000 = 0.98, so the image is 1960x980, with dx = (1080-1960)/2 = -440 and dy =
     * (1920-980)/2 = 470.
     */
    public void initBaseMatrix() {
        super.setScaleType(ScaleType.MATRIX);

        Drawable d = getDrawable();
        if (d != null) {
            //加锁
            initing = true;
            // view size
            float viewWidth = getWidth();
            float viewHeight = getHeight();

            // image size
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();

            //裁剪块的尺寸
            int width, height;
            // The box takes the shorter view side minus margin on both ends, and aspectRatio
            // (width over height) sets the other side.
            if (viewWidth < viewHeight) {
                width = (int) (viewWidth - margin * 2);
                height = (int) (width / aspectRatio);
                cropWidth = width;
                cropHeight = height;
            } else {
                height = (int) (viewHeight - margin * 2);
                width = (int) (height * aspectRatio);
                cropWidth = width;
                cropHeight = height;
            }
            // Compute the scaling required to make image fit the BOUNDED GRAY RECTANGLE while maintaining the aspect ratio
            float scale;
            // align left or right
            if (height * drawableWidth <= width * drawableHeight) {
                // The test compares the drawable's width/height ratio with the box's by
                // cross-multiplying. An image that is no wider, in proportion, than the box is
                // scaled to the box width, so its height covers the box.
                scale = (float) width / drawableWidth;
            } else {
                // align top or bottom
                scale = (float) height / drawableHeight;
            }
            baseMatrix.setScale(scale, scale);
            // The overflowing dimension is centred in the view, and the fitted dimension is placed
            // on the crop box edge.
            if (height * drawableWidth <= width * drawableHeight) {//向上下平移
                float dy = (viewHeight - (scale * drawableHeight)) / 2;
                // Center if viewWidth >= viewHeight, otherwise top or left of the smaller dimension.
                if (viewWidth < viewHeight) {
                    baseMatrix.postTranslate(margin, dy);
                } else {
                    baseMatrix.postTranslate((viewWidth - width) / 2, dy);
                }
            } else {
                float dx = (viewWidth - (scale * drawableWidth)) / 2;
                // Center if viewWidth > viewHeight, otherwise top or left of the smaller dimension.
                if (viewWidth <= viewHeight) {
                    baseMatrix.postTranslate(dx, (viewHeight - height) / 2);
                } else {
                    baseMatrix.postTranslate(dx, margin);
                }
            }

            // Clears any earlier pan or zoom so the new base fit is shown as is.
            resetMatrix();
        }
    }

    /**
     * Only stores the ratio; it takes effect the next time initBaseMatrix runs.
     */
    public void setScale(double scale) {
        this.aspectRatio = scale;
    }

    private void resetMatrix() {
        if (suppMatrix != null) {
            suppMatrix.reset();
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * A single reused instance: each getDisplayMatrix call overwrites it, and
     * getClipBitmapFromDrawable reads whatever value was last stored.
     */
    private Matrix displayMatrix;

    private Matrix getDisplayMatrix() {
        // Base is applied first, so the user's translation and zoom in suppMatrix act in view
        // coordinates.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    @Override
    /**
     * 手势事件处理
     */
    public boolean onTouch(View v, MotionEvent event) {
        // handleTouch always returns true, so this view consumes every touch sequence.
        return gestureHandler.handleTouch(event);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postOnAnimationCompat(View v, Runnable r) {
        // Before Jelly Bean, a 16 ms delay stands in for the next animation frame.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            v.postOnAnimation(r);
        } else {
            v.postDelayed(r, 16);
        }
    }

    /**
     * Feeds each touch event to a GestureDetector (double tap) and a ScaleGestureDetector (pinch),
     * and tracks drags itself from the average position of all pointers.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float touchSlop; //最小有效拖拽距离
        private VelocityTracker velocityTracker;
        private boolean isDragging; //是否正在拖拽
        private float lastY;
        private float lastX;
        /**
         * Compared with the int pointer count; it is set to 0 on up or cancel so that the next
         * event restarts the drag baseline.
         */
        private float lastPointerCount;

        public GestureHandler(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScale reads suppMatrix only, so minScale to maxScale (1 to 4) is measured
            // relative to the base fit.
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            // Scaling proceeds only when the gesture moves toward the allowed range. Clamping
            // example: at scale 3.5 with factor 1.5 the result would be 5.25, so the factor
            // becomes 4/3.5 ≈ 1.143.
            if (getDrawable() != null && ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f))) {
                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }

                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale / scale;
                }
                // Zoom pivots on the view centre, not on the pinch focus; updateMatrix then pulls
                // the image back over the crop box.
                suppMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
                updateMatrix();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        public boolean handleTouch(MotionEvent ev) {
            boolean handled = false;

            // Of the overridden callbacks, only onDoubleTap returns true, so the down event that
            // completes a double tap skips pinch and drag handling.
            boolean doubleTap = gestureDetector.onTouchEvent(ev);
            if (!doubleTap) {

                scaleDetector.onTouchEvent(ev);

                // Averaging the pointers gives one drag point for any number of fingers.
                float x = 0, y = 0;
                final int pointerCount = ev.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    x += ev.getX(i);
                    y += ev.getY(i);
                }
                x = x / pointerCount;
                y = y / pointerCount;

                // A change in finger count moves the average. Resetting the baseline here prevents
                // a jump: one finger at (100,100) plus a second at (300,100) moves the average to
                // (200,100), which would otherwise pan the image 100 px.
                if (pointerCount != lastPointerCount) {
                    isDragging = false;
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                    lastX = x;
                    lastY = y;
                    lastPointerCount = pointerCount;
                }

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        } else {
                            velocityTracker.clear();
                        }
                        velocityTracker.addMovement(ev);

                        lastX = x;
                        lastY = y;
                        isDragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE: {

                        final float dx = x - lastX;
                        final float dy = y - lastY;

                        if (!isDragging) {
                            // Dragging starts only once the distance from the baseline reaches
                            // touchSlop.
                            isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop ? true : handled;
                        }

                        if (isDragging) {

                            if (getDrawable() != null) {
                                suppMatrix.postTranslate(dx, dy);

                                updateMatrix();
                            }
                            // The baseline advances only while dragging, so small moves add up
                            // until they pass the slop.
                            lastX = x;
                            lastY = y;

                            if (velocityTracker != null) {
                                velocityTracker.addMovement(ev);
                            }
                        }
                    }
                    break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Forces the baseline reset on the next gesture's first event.
                        lastPointerCount = 0;
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        break;
                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Steps the zoom through three levels: below midScale goes to mid, from mid up to
            // below max goes to max, and otherwise back to min. Zoom always centres on the view.
            try {
                float scale = getScale();
                float x = getWidth() / 2;
                float y = getHeight() / 2;

                if (scale < midScale) {
                    post(new AnimatedZoomRunnable(scale, midScale, x, y));
                } else if ((scale >= midScale) && (scale < maxScale)) {
                    post(new AnimatedZoomRunnable(scale, maxScale, x, y));
                } else {
                    post(new AnimatedZoomRunnable(scale, minScale, x, y));
                }
            } catch (Exception e) {
            }

            return true;
        }
    }

    /**
     * Zooms by 7% per animation frame toward targetScale around a fixed focus, then applies one
     * exact correction. Example: 1.0 to 2.0 takes 11 steps (1.07^11 ≈ 2.105), then scales by
     * 2/2.105 ≈ 0.95.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float focalX;
        private final float focalY;
        private final float targetScale;
        private final float deltaScale;

        public AnimatedZoomRunnable(final float currentScale, final float targetScale, final float focalX, final float focalY) {
            this.targetScale = targetScale;
            this.focalX = focalX;
            this.focalY = focalY;

            if (currentScale < targetScale) {
                // The direction is fixed at creation; an equal start and target uses 0.93 and is
                // corrected on the first run.
                deltaScale = 1.07f;
            } else {
                deltaScale = 0.93f;
            }
        }

        @Override
        public void run() {
            suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            updateMatrix();
            final float currentScale = getScale();

            // Keeps posting itself until the scale reaches or passes the target.
            if ((deltaScale > 1f && currentScale < targetScale) || (deltaScale < 1f && targetScale < currentScale)) {
                postOnAnimationCompat(ClipSquareImageView.this, this);
            } else {
                final float delta = targetScale / currentScale;
                suppMatrix.postScale(delta, delta, focalX, focalY);
                updateMatrix();
            }
        }
    }

    /**
     * Returns the X scale of suppMatrix, which is the zoom on top of the base fit, where 1.0 means
     * the plain fit.
     */
    public final float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Reused buffer, so getScale allocates nothing.
     */
    private final float[] matrixValues = new float[9];

    private void updateMatrix() {
        // center runs before the matrix is shown, so an out-of-bounds position is never drawn.
        center();
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Shifts suppMatrix so no image edge sits inside the centred crop box. Example: box top 470
     * and image top 500 give deltaY = -30. When the image is shorter than the box, both vertical
     * checks fire and the bottom one, assigned last, decides; the same applies to left and right.
     */
    private void center() {
        RectF rect = getDisplayRect(getDisplayMatrix());
        if (rect == null) {
            return;
        }
        float deltaX = 0, deltaY = 0;

        float vHeight = getHeight();
        float vWidth = getWidth();

        float top = (vHeight - cropHeight) / 2;
        float left = (vWidth - cropWidth) / 2;

        // Check vertical bounds
        if (rect.top > top) {
            deltaY = top - rect.top;
        }
        // Check vertical bounds
        if (rect.bottom < vHeight - top) {
            deltaY = vHeight - top - rect.bottom;
        }

        // Check horizontal bounds
        if (rect.left > left) {
            deltaX = left - rect.left;
        }
        // Check horizontal bounds
        if (rect.right < vWidth - left) {
            deltaX = vWidth - left - rect.right;
        }
        // Finally actually translate the matrix
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private final RectF displayRect = new RectF();

    /**
     * Maps the drawable's intrinsic bounds through the matrix into view coordinates; returns null
     * without a drawable. The returned RectF is reused on every call.
     */
    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d != null) {
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(displayRect);
            return displayRect;
        }

        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 获取裁剪后的图片
     *
     * @return bitmap
     */
    public Bitmap getClipBitmap() {
        // Renders the whole view as displayed, then copies out the centred crop box; the view must
        // already have a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        bitmap = Bitmap.createBitmap(bitmap, (getWidth() - cropWidth) / 2, (getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return bitmap;
    }

    /**
     * Maps the crop box back into drawable pixels by undoing the display scale and translation;
     * the drawable must be a BitmapDrawable. Example: scale 0.98, transX -440, view width 1080,
     * cropWidth 980 give dx = (50+440)/0.98 = 500 and width = 1000.
     */
    public Bitmap getClipBitmapFromDrawable() {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        float[] values = new float[9];
        displayMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        // The Math.max clamp at 0 covers an image edge lying to the right of or below the box's
        // edge.
        int dx = (int) (Math.max(((getWidth() - cropWidth) / 2 - values[Matrix.MTRANS_X]), 0) / scale);
        int dy = (int) (Math.max(((getHeight() - cropHeight) / 2 - values[Matrix.MTRANS_Y]), 0) / scaleY);
        int width = (int) (cropWidth / scale);
        int height = (int) (cropHeight / scaleY);

        bitmap = Bitmap.createBitmap(bitmap, dx, dy, width, height);
        return bitmap;
    }
}
