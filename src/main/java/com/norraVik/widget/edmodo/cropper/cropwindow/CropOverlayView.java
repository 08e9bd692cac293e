package com.norraVik.widget.edmodo.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norraVik.widget.edmodo.cropper.cropwindow.handle.Handle;

/**
 * The crop window over the image: the outside is dimmed, the window has a border and corner marks,
 * and dragging a corner, a side or the inside resizes or moves it within the image.
 */
public class CropOverlayView extends View {

    public interface CropViewListener {
        void onViewChanged();
    }

    private final Paint dim = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint corner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;
    private final RectF window = new RectF();
    private final Rect imageBounds = new Rect();
    private Handle pressed;
    private float lastX;
    private float lastY;
    private CropViewListener listener;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dim.setColor(0xB0000000);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(0xAAFFFFFF);
        border.setStrokeWidth(density);
        corner.setStyle(Paint.Style.STROKE);
        corner.setColor(0xFFFFFFFF);
        corner.setStrokeWidth(3 * density);
        touchRadius = 24 * density;
        minSize = 40 * density;
    }

    public void setOnViewChangedListener(CropViewListener listener) {
        this.listener = listener;
    }

    /** Sets where the image is drawn and puts the window over all of it. */
    public void setBitmapRect(Rect bounds) {
        imageBounds.set(bounds);
        resetCropOverlayView();
    }

    public void resetCropOverlayView() {
        window.set(imageBounds);
        invalidate();
    }

    public RectF getCropWindow() {
        return window;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (window.isEmpty()) {
            return;
        }
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, window.top, dim);
        canvas.drawRect(imageBounds.left, window.bottom, imageBounds.right, imageBounds.bottom, dim);
        canvas.drawRect(imageBounds.left, window.top, window.left, window.bottom, dim);
        canvas.drawRect(window.right, window.top, imageBounds.right, window.bottom, dim);
        canvas.drawRect(window, border);
        float len = touchRadius;
        canvas.drawLine(window.left, window.top, window.left + len, window.top, corner);
        canvas.drawLine(window.left, window.top, window.left, window.top + len, corner);
        canvas.drawLine(window.right, window.top, window.right - len, window.top, corner);
        canvas.drawLine(window.right, window.top, window.right, window.top + len, corner);
        canvas.drawLine(window.left, window.bottom, window.left + len, window.bottom, corner);
        canvas.drawLine(window.left, window.bottom, window.left, window.bottom - len, corner);
        canvas.drawLine(window.right, window.bottom, window.right - len, window.bottom, corner);
        canvas.drawLine(window.right, window.bottom, window.right, window.bottom - len, corner);
    }

    private Handle handleAt(float x, float y) {
        boolean left = Math.abs(x - window.left) < touchRadius;
        boolean right = Math.abs(x - window.right) < touchRadius;
        boolean top = Math.abs(y - window.top) < touchRadius;
        boolean bottom = Math.abs(y - window.bottom) < touchRadius;
        boolean insideX = x > window.left && x < window.right;
        boolean insideY = y > window.top && y < window.bottom;
        if (left && top) return Handle.TOP_LEFT;
        if (right && top) return Handle.TOP_RIGHT;
        if (left && bottom) return Handle.BOTTOM_LEFT;
        if (right && bottom) return Handle.BOTTOM_RIGHT;
        if (left && insideY) return Handle.LEFT;
        if (right && insideY) return Handle.RIGHT;
        if (top && insideX) return Handle.TOP;
        if (bottom && insideX) return Handle.BOTTOM;
        if (insideX && insideY) return Handle.CENTER;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = handleAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return pressed != null;
            case MotionEvent.ACTION_MOVE:
                if (pressed == null) {
                    return false;
                }
                move(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (listener != null) {
                    listener.onViewChanged();
                }
                return true;
            default:
                pressed = null;
                return true;
        }
    }

    private void move(float dx, float dy) {
        if (pressed == Handle.CENTER) {
            dx = Math.max(imageBounds.left - window.left, Math.min(imageBounds.right - window.right, dx));
            dy = Math.max(imageBounds.top - window.top, Math.min(imageBounds.bottom - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        if (pressed == Handle.TOP_LEFT || pressed == Handle.BOTTOM_LEFT || pressed == Handle.LEFT) {
            window.left = Math.max(imageBounds.left, Math.min(window.right - minSize, window.left + dx));
        }
        if (pressed == Handle.TOP_RIGHT || pressed == Handle.BOTTOM_RIGHT || pressed == Handle.RIGHT) {
            window.right = Math.min(imageBounds.right, Math.max(window.left + minSize, window.right + dx));
        }
        if (pressed == Handle.TOP_LEFT || pressed == Handle.TOP_RIGHT || pressed == Handle.TOP) {
            window.top = Math.max(imageBounds.top, Math.min(window.bottom - minSize, window.top + dy));
        }
        if (pressed == Handle.BOTTOM_LEFT || pressed == Handle.BOTTOM_RIGHT || pressed == Handle.BOTTOM) {
            window.bottom = Math.min(imageBounds.bottom, Math.max(window.top + minSize, window.bottom + dy));
        }
    }
}
