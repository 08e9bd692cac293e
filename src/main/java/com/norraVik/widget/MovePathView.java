/*
 * Records a single freehand stroke from touch input and paints it in red. onTouchEvent starts a
 * sub-path on ACTION_DOWN and extends it with straight segments on ACTION_MOVE, invalidating after
 * each move so that onDraw repaints the whole path. While points are added, a bounding box of the
 * touched points is kept in minX through maxY. clearPath and setPathWidth reset both the path and
 * the box.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MovePathView extends View {

    private Paint paint;
    private Path path;

    private int viewWidth;
    private int viewHeight;
    /**
     * The default stroke width in pixels; it is copied into the paint when the view is built.
     */
    private int pathWidth = 4;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public MovePathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();

    }

    public MovePathView(Context context) {
        this(context, null);
    }

    public MovePathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint = new Paint();
        path = new Path();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pathWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so ACTION_UP and any pointer actions reach the default
        // branch and add nothing to the path.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateBounds((int) event.getX(), (int) event.getY());
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                updateBounds((int) event.getX(), (int) event.getY());
                path.lineTo(event.getX(), event.getY());
                invalidate();
                break;
            default:
                break;
        }
        // Returning true on ACTION_DOWN is what keeps the following ACTION_MOVE events of the
        // gesture coming to this view.
        return true;
    }

    private void updateBounds(int x, int y) {
        // A bound of 0 counts as not yet set, so after clearPath the first point seeds all four
        // values. For example, a down at (50, 80) followed by a move to (30, 120) gives minX 30,
        // maxX 50, minY 80, maxY 120.
        minX = minX == 0 ? x : Math.min(minX, x);
        maxX = maxX == 0 ? x : Math.max(maxX, x);

        minY = minY == 0 ? y : Math.min(minY, y);
        maxY = maxY == 0 ? y : Math.max(maxY, y);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }


    /**
     * The stroke width applies to the whole path each time it is redrawn, so the existing stroke
     * is cleared instead of being repainted at the new width.
     */
    public void setPathWidth(int width) {
        this.pathWidth = width;
        paint.setStrokeWidth(pathWidth);
        clearPath();
    }

    public int getPathWidth() {
        return pathWidth;
    }

    public void clearPath() {
        path.reset();
        minX = minY = maxX = maxY = 0;
        invalidate();
    }
}
