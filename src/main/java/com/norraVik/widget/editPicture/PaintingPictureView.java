/*
 * Lets the user draw colored lines, erase them, or paint a mosaic over a bitmap shown on a
 * SurfaceView, with two-finger zoom and pan. Touches go to TouchDispatcher, which asks
 * ZoomPanTracker first and hands single-finger input to StrokeTracker. Strokes are built in screen
 * coordinates while drawing and stored in bitmap coordinates once finished. Each redraw is
 * requested through RefreshManager, whose main-thread Handler coalesces requests and paints the
 * photo under the shared matrix plus a layer of committed strokes, using MosaicBrush for mosaic
 * runs. setBitmap must be called before drawing or zooming, and getBitmap merges the strokes into
 * a new base image.
 */
package com.norraVik.widget.editPicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norraVik.misc.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so run can draw a frame directly, outside RefreshManager's handler.
 */
public class PaintingPictureView extends SurfaceView implements Runnable {

    /**
     * Stroke kinds stamped onto each PathStroke through paintType; rendering branches on them, and
     * MODE_MOSAIC strokes are routed to MosaicBrush.
     */
    private final int MODE_LINE = 0;
    private final int MODE_ERASER = 1;
    private final int MODE_MOSAIC = 2;

    /**
     * The only drawing mode defined; onTouchEvent and drawCurrentStroke ignore input and the live
     * stroke for any other value.
     */
    private final int CURRENT_DRAW_LINE = 1;
    private int currentDraw = CURRENT_DRAW_LINE;

    /**
     * Base image being edited. RefreshManager.bake replaces it with the merged result, and its
     * width and height size every other bitmap here.
     */
    private Bitmap originalBitmapCur = null;

    // 画笔图
    private Bitmap paintBitmap = null;
    /**
     * Canvas over paintBitmap. RefreshManager redraws strokes into it either under matrix (view
     * coordinates) or without it (bitmap coordinates), then copies the whole bitmap onto the
     * surface at 0,0.
     */
    private Canvas paintCanvas = null;

    // 显示的拼合图.
    private Bitmap mosicBitmap = null;

    /**
     * Template paint for the next stroke. Each new stroke gets its own copy, so later setColor,
     * setEraser or setMosaic calls leave existing strokes unchanged.
     */
    private Paint paint = null;
    /**
     * Committed strokes in drawing order, with paths in bitmap coordinates. Order matters: eraser
     * strokes clear only what was drawn before them, and mosaic strokes are grouped into runs by
     * adjacency.
     */
    private ArrayList<PathStroke> pathStrokes = null;

    // 当前的线 会随着画布的放大 缩小 平移 而相应的改变宽度.
    private PathStroke currentPathStroke;
    /**
     * Mode copied onto the next stroke when it starts.
     */
    private int paintType = MODE_LINE;

    private RefreshManager refresher = null;
    private TouchDispatcher touchDispatcher = null;
    private Placeholder placeholder = null;

    /**
     * On-screen width of the stroke in progress. endStroke divides it by scale, so the stored
     * width keeps the same screen size at the zoom where it was drawn.
     */
    private float paintWidth = 10.0f;

    /**
     * Maps bitmap coordinates to surface coordinates. It only ever receives postScale and
     * postTranslate, which trackMappedPoint relies on when it inverts it from the raw values.
     */
    private Matrix matrix = null;

    private float xOffset = 0.0f;
    /**
     * Zoom level last set by ZoomPanTracker, which keeps it between 1 and 4.
     */
    private float scale = 1.0f;

    private boolean loaded = false;

    private EditViewChangedListener listener = null;

    public interface EditViewChangedListener {
        void onChanged();
    }

    /**
     * All three constructors share init, so the paint, matrix and helpers exist before any touch
     * or setBitmap call.
     */
    public PaintingPictureView(Context context) {
        super(context);
        init(context);

    }

    public PaintingPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaintingPictureView(Context context,
            AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Consumes every event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (currentDraw) {
            case CURRENT_DRAW_LINE:
                touchDispatcher.dispatch(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws the photo under matrix, then re-renders all committed strokes into paintBitmap under
     * matrix. The live stroke, whose path is still in screen coordinates, is drawn only after the
     * matrix is restored. Synchronized on the view; release removes any pending post of it.
     */
    @Override
    public void run() {
        synchronized (this) {
            if (originalBitmapCur != null) {
                SurfaceHolder surfaceHolder = this.getHolder();
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    canvas.drawBitmap(originalBitmapCur, matrix, null);
                    paintBitmap.eraseColor(0);
                    paintCanvas.save();
                    paintCanvas.setMatrix(matrix);
                    drawStrokes(paintCanvas, pathStrokes);
                    paintCanvas.restore();
                    drawCurrentStroke(paintCanvas);
                    canvas.drawBitmap(paintBitmap, 0, 0, null);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Draws paths in list order, each with its stroke's own paint; mosaic strokes get no block
     * treatment here.
     */
    private void drawStrokes(Canvas canvas, ArrayList<PathStroke> strokes) {

        for (PathStroke pathStroke : strokes) {
            canvas.drawPath(pathStroke.getPath(), pathStroke.getPaint());
        }
    }

    private void drawCurrentStroke(Canvas canvas) {
        switch (currentDraw) {
            case CURRENT_DRAW_LINE:
                if (currentPathStroke != null) {
                    canvas.drawPath(currentPathStroke.getPath(),
                            currentPathStroke.getPaint());
                }
                break;
            default:
                break;
        }
    }

    public int getCurrentDraw() {
        return currentDraw;
    }

    private void setCurrentDraw(int currentDraw) {
        this.currentDraw = currentDraw;
    }

    /**
     * Merges the strokes into a new base image; see RefreshManager.bake for what this does to the
     * stroke list.
     */
    public Bitmap getBitmap() {
        return this.refresher.bake();
    }

    /**
     * Keeps the given bitmap as the base and allocates two stroke buffers at its size. Both forced
     * requests are queued in this order, so the mosaic sample is built from the still-empty layer,
     * where every pixel falls back to the photo, before the first full redraw rebuilds the layer.
     */
    public void setBitmap(Bitmap bit) {
        this.originalBitmapCur = bit;
        this.paintBitmap = Bitmap.createBitmap(
                originalBitmapCur.getWidth(),
                originalBitmapCur.getHeight(),
                Bitmap.Config.ARGB_8888);
        this.paintCanvas = new Canvas(this.paintBitmap);
        this.mosicBitmap = Bitmap.createBitmap(
                originalBitmapCur.getWidth(),
                originalBitmapCur.getHeight(),
                Bitmap.Config.ARGB_8888);

        this.refresher.refreshMosaic(true);
        this.refresher.refresh(true, true);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFilterBitmap(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);

        this.matrix = new Matrix();

        this.paintWidth = 10.0f;

        pathStrokes = new ArrayList<>();

        // RefreshManager's constructor creates MosaicBrush and a Handler on the main looper, both
        // using this view's context.
        refresher = new RefreshManager();
        touchDispatcher = new TouchDispatcher();
        placeholder = new Placeholder();
    }

    public void setEditViewChangedListener(EditViewChangedListener l) {
        this.listener = l;
    }

    /**
     * Drops the newest stroke and schedules a redraw that rebuilds the layer. Returns true only
     * when strokes remain afterwards, so removing the only stroke, or calling with none, returns
     * false.
     */
    public boolean undo() {
        boolean haveEffect = false;
        if (this.pathStrokes != null && pathStrokes.size() - 1 >= 0) {
            pathStrokes.remove(pathStrokes.size() - 1);
            this.refresher.refresh(false, true);
            if (pathStrokes.size() != 0) {
                haveEffect = true;
            }
        }
        return haveEffect;
    }

    /**
     * Starts a fresh line paint in the given color at width 10; calling it also leaves eraser or
     * mosaic mode.
     */
    public void setColor(int color) {
        this.paintType = MODE_LINE;
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFilterBitmap(true);
        paint.setColor(color);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.paintWidth = 10.0f;
        this.setCurrentDraw(CURRENT_DRAW_LINE);

    }

    /**
     * DST_OUT makes the stroke remove alpha from what paintBitmap or the layer already holds. This
     * clears earlier lines while the photo, drawn on the surface beneath, stays visible. The width
     * is 60.
     */
    public void setEraser() {
        this.paintType = MODE_ERASER;
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(60);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.paintWidth = 60.0f;
        this.setCurrentDraw(CURRENT_DRAW_LINE);
    }

    /**
     * Does nothing if already in mosaic mode. Otherwise it switches the paint and forces the block
     * sample to be rebuilt, so it reflects lines already committed to the layer.
     */
    public void setMosaic() {
        if (this.paintType != MODE_MOSAIC) {
            this.paintType = MODE_MOSAIC;
            paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            this.paintWidth = 60.0f;
            paint.setStrokeWidth(60);
            this.setCurrentDraw(CURRENT_DRAW_LINE);
            this.refresher.refreshMosaic(true);
        }
    }

    /**
     * True once any stroke is stored; undoing back to none, or bake, makes it false again.
     */
    public boolean haveChanged() {
        if (this.pathStrokes.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Recycles all three bitmaps, including the one passed to setBitmap, and drops every helper.
     * Nothing may be called on the view afterwards, since refresher and touchDispatcher are gone.
     */
    public void release() {
        paintCanvas = null;

        if(originalBitmapCur != null && !originalBitmapCur.isRecycled()){
            originalBitmapCur.recycle();
        }
        originalBitmapCur = null;

        if (paintBitmap != null && !paintBitmap.isRecycled()) {
            paintBitmap.recycle();
        }
        paintBitmap = null;

        if (mosicBitmap != null && !mosicBitmap.isRecycled()) {
            mosicBitmap.recycle();
        }
        mosicBitmap = null;

        paint = null;
        pathStrokes = null;
        currentPathStroke = null;
        currentPath = null;

        refresher = null;
        touchDispatcher = null;
        placeholder = null;
        matrix = null;
        listener = null;
        this.removeCallbacks(this);
    }

    /**
     * Routes each event. While ZoomPanTracker reports a multi-touch gesture, the stroke begun by
     * the first finger is committed as it stands and no drawing happens. Otherwise the event goes
     * to StrokeTracker and the listener is told.
     */
    private class TouchDispatcher {
        private ZoomPanTracker zoomPanTracker = null;
        private StrokeTracker strokeTracker = null;

        TouchDispatcher() {
            zoomPanTracker = new ZoomPanTracker();
            strokeTracker = new StrokeTracker();
        }

        private void dispatch(MotionEvent event) {
            if (zoomPanTracker.handleTouch(event) == true) {
                if (currentPathStroke != null) {
                    // With fixPath false, the two-finger event's position is not appended to the
                    // path before committing.
                    strokeTracker.endStroke(event, false);
                }
            } else {
                strokeTracker.onTouch(event);

                // Runs for every single-finger event, including moves that add nothing, so the
                // listener must be set before touches arrive.
                PaintingPictureView.this.listener.onChanged();
            }
        }
    }

    // 涂鸦手势.
    private class StrokeTracker {

        /**
         * Path for the finished stroke, in bitmap coordinates. It is built alongside
         * currentPathStroke's screen path and swapped in at endStroke.
         */
        private Path path = null;
        private PointF lastPoint = null;
        /**
         * Previously accepted points for the two paths; a new point is taken only once it has
         * moved far enough from these.
         */
        private PointF lastScreenPoint = null;

        StrokeTracker() {
            this.path = new Path();
            this.lastPoint = new PointF();
            this.lastScreenPoint = new PointF();
        }

        /**
         * Grows the live stroke in screen coordinates, which the redraws paint while the finger is
         * down. Each accepted point adds a quadratic curve with the previous point as control and
         * the midpoint as end, smoothing the line. For example, moving from (0,0) to (10,0) adds a
         * curve to (5,0) with control (0,0).
         */
        private void trackScreenPoint(MotionEvent event, boolean startDrawing) {
            PointF currentPoint = new PointF(event.getX(), event.getY());
            if (startDrawing) {
                currentPathStroke = new PathStroke(
                        new Path(),
                        new Paint(paint));
                currentPathStroke.setMode(paintType);
                currentPathStroke.getPath().moveTo(currentPoint.x, currentPoint.y);
                lastScreenPoint.set(currentPoint);
            } else {
                if (isFarEnough(lastScreenPoint, currentPoint, true)) {
                    PointF middlePoint = midPointF(lastScreenPoint,
                            currentPoint);
                    currentPathStroke.getPath().quadTo(lastScreenPoint.x,
                            lastScreenPoint.y, middlePoint.x, middlePoint.y);
                    lastScreenPoint.set(currentPoint);
                }
            }
        }

        /**
         * Converts the touch to bitmap coordinates by undoing scale and translation from the
         * matrix values. With scale 2 and translate -100, a touch at x=300 maps to (300+100)/2 =
         * 200. Only the scale and translate entries are read.
         */
        private void trackMappedPoint(MotionEvent event, boolean startDrawing) {
            float[] value = new float[9];
            matrix.getValues(value);
            PointF currentMappedPoint = new PointF();
            currentMappedPoint.x = (event.getX() - value[2]) / value[0];
            currentMappedPoint.y = (event.getY() - value[5]) / value[4];

            if (startDrawing) {
                path = new Path();
                path.moveTo(currentMappedPoint.x, currentMappedPoint.y);
                lastPoint.set(currentMappedPoint);
            } else {
                if (isFarEnough(lastPoint, currentMappedPoint, false)) {
                    PointF middlePoint = midPointF(lastPoint,
                            currentMappedPoint);
                    path.quadTo(lastPoint.x, lastPoint.y,
                            middlePoint.x, middlePoint.y);
                    lastPoint.set(currentMappedPoint);
                }
            }
        }

        /**
         * Accepts a point once it has moved at least 3 units on either axis. For screen points the
         * distance is multiplied by scale, so at scale 2 a 1.5-pixel move qualifies; bitmap points
         * are compared unscaled.
         */
        private boolean isFarEnough(PointF lastPoint,
                PointF currentPoint, boolean fromScreen) {
            float twoPointDistance_X = fromScreen ? Math.abs(lastPoint.x
                    - currentPoint.x) * scale : Math.abs(lastPoint.x
                    - currentPoint.x);

            float twoPointDistance_Y = fromScreen ? Math.abs(lastPoint.y
                    - currentPoint.y) * scale : Math.abs(lastPoint.y
                    - currentPoint.y);
            return twoPointDistance_X >= 3 || twoPointDistance_Y >= 3;
        }

        private PointF midPointF(PointF point1, PointF point2) {
            PointF midF = new PointF();
            midF.x = (point1.x + point2.x) / 2;
            midF.y = (point1.y + point2.y) / 2;
            return midF;
        }

        /**
         * Begins both paths at the touch point and requests a delayed partial redraw.
         */
        void startStroke(MotionEvent event) {
            trackScreenPoint(event, true);
            trackMappedPoint(event, true);
            refresher.refreshCurrentStroke(false, event);
        }

        /**
         * Moves before a stroke has started are ignored.
         */
        void moveStroke(MotionEvent event) {
            if (currentPathStroke != null) {
                trackScreenPoint(event, false);
                trackMappedPoint(event, false);
                refresher.refreshCurrentStroke(false, event);
            }
        }

        /**
         * Commits the live stroke using the bitmap-coordinate path and a width of
         * paintWidth/scale. For example, 60 at scale 2 becomes 30, which the matrix scales back to
         * 60 on screen. The stroke then joins pathStrokes and the layer is rebuilt. fixPath adds
         * the final point first; with no stroke started, this does nothing.
         */
        void endStroke(MotionEvent event, boolean fixPath) {
            if (currentPathStroke != null) {
                if (fixPath) {
                    trackScreenPoint(event, false);
                    trackMappedPoint(event, false);
                }
                Paint cur = currentPathStroke.getPaint();
                cur.setStrokeWidth(paintWidth / scale);
                currentPathStroke.setPaint(cur);
                currentPathStroke.setPath(path);
                pathStrokes.add(currentPathStroke);
                currentPathStroke = null;
                refresher.refresh(false, true);
            }
        }

        /**
         * getAction is compared unmasked, so any other action is ignored here.
         */
        boolean onTouch(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveStroke(event);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke(event, true);
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Tracks two-finger pinch and drag and edits matrix directly. multiTouch becomes true when a
     * second finger lands and stays true until the last finger lifts, so after one of two fingers
     * lifts, the remaining finger still cannot draw.
     */
    private class ZoomPanTracker {

        /**
         * Finger distance at the last applied zoom step; set when the second finger lands.
         */
        private double lastSpan = 0;

        /**
         * -1 means no pan reference yet; the first two-finger move after a finger lifts captures
         * the center.
         */
        private double lastTouchCenterX = -1;
        private double lastTouchCenterY = -1;

        boolean multiTouch = false;

        /**
         * Distance between the first two pointers; the event must carry at least two.
         */
        private double getCurrentSpan(MotionEvent event) {
            float sumX = Math.abs(event.getX(0) - event.getX(1));
            float sumY = Math.abs(event.getY(0) - event.getY(1));
            return Math.sqrt(sumX * sumX + sumY * sumY);
        }

        private void setTouchCenter(MotionEvent event) {
            float currentFirstX = event.getX(0);
            float currentFirstY = event.getY(0);
            float currentSecondX = event.getX(1);
            float currentSecondY = event.getY(1);
            lastTouchCenterX = (currentFirstX + currentSecondX) / 2;
            lastTouchCenterY = (currentFirstY + currentSecondY) / 2;
        }

        /**
         * Returns whether the event belongs to a multi-touch gesture, which the dispatcher uses to
         * keep it away from drawing.
         */
        boolean handleTouch(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        multiTouch = true;
                        lastSpan = getCurrentSpan(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float touchCenterX = (event.getX(0) + event.getX(1)) / 2;
                        float touchCenterY = (event.getY(0) + event.getY(1)) / 2;
                        if (lastTouchCenterX == -1 && lastTouchCenterY == -1) {
                            setTouchCenter(event);
                        }

                        double currentSpan = getCurrentSpan(event);
                        boolean stateChange = false;
                        RectF rect = new RectF(0, 0,
                                originalBitmapCur.getWidth(),
                                originalBitmapCur.getHeight());
                        RectF ori = new RectF(rect);

                        // Zoom applies only after the span has changed by more than 15 pixels.
                        // Scale moves by the span change divided by 700, clamped to 1..4. For
                        // example, at scale 1, a span grown from 200 to 550 gives 1 + 350/700 =
                        // 1.5, a factor of 1.5 around the finger center.
                        if (Math.abs(currentSpan - lastSpan) > 15) {
                            float[] value = new float[9];
                            matrix.getValues(value);
                            float oriScale = value[0];
                            scale = (float) (oriScale + ((currentSpan - lastSpan) / 700.0));
                            if (scale < 1.0f) {
                                scale = 1.0f;
                            }
                            if (scale > 4.0f) {
                                scale = 4.0f;
                            }

                            // Ratio to the current matrix scale, because postScale multiplies.
                            float scaleChange = scale / oriScale;

                            matrix.postScale(scaleChange,
                                    scaleChange, touchCenterX, touchCenterY);
                            // After scaling, rect holds the bitmap's bounds in view coordinates.
                            // The offsets below push it back so it covers ori (0,0,width,height)
                            // again: a left edge at 20 shifts by -20, and a right edge 30 short of
                            // ori.right shifts by +30.
                            matrix.mapRect(rect);
                            // left check.
                            float xOffset = rect.left < 0 ? 0 : -rect.left;
                            // right check.
                            xOffset += rect.right > ori.right ? 0 : ori.right - rect.right;
                            // top check.
                            float yOffset = rect.top < 0 ? 0 : -rect.top;
                            // bottom check.
                            yOffset += rect.bottom > ori.bottom ? 0
                                    : ori.bottom - rect.bottom;

                            if (xOffset != 0 || yOffset != 0) {
                                matrix.postTranslate(xOffset, yOffset);
                            }
                            Log.e("imageEdit", "缩放, " + ori + " -> " + rect + ", scale="
                                    + scaleChange + ", transX=" + xOffset + ", transY="
                                    + yOffset);
                            // Updated only when a zoom step applies, so small span changes
                            // accumulate until they pass the threshold.
                            lastSpan = currentSpan;
                            stateChange = true;
                        }
                        // Pan applies once the center has moved more than 15 pixels on either axis
                        // from the reference, clamped so no bitmap edge enters ori. For example,
                        // with bounds -200..800, ori 0..500 and a drag of +300, left would land at
                        // 100, so the offset becomes 200.
                        if (Math.abs(lastTouchCenterX - touchCenterX) > 15
                                || Math.abs(lastTouchCenterY - touchCenterY) > 15) {
                            // Starts again from ori so the bounds include any translation the zoom
                            // step just applied.
                            rect.set(ori);
                            matrix.mapRect(rect);
                            double oriXOffset = touchCenterX - lastTouchCenterX;
                            if (rect.left + oriXOffset > ori.left) {
                                oriXOffset = ori.left - rect.left;
                            }
                            if (rect.right + oriXOffset < ori.right) {
                                oriXOffset = ori.right - rect.right;
                            }
                            double oriYOffset = touchCenterY - lastTouchCenterY;
                            if (rect.top + oriYOffset > ori.top) {
                                oriYOffset = ori.top - rect.top;
                            }
                            if (rect.bottom + oriYOffset < ori.bottom) {
                                oriYOffset = ori.bottom - rect.bottom;
                            }

                            // The reference advances only when a pan step applies.
                            lastTouchCenterX = touchCenterX;
                            lastTouchCenterY = touchCenterY;
                            matrix.postTranslate((float) oriXOffset,
                                    (float) oriYOffset);
                            Log.e("imageEdit", "平移, ori=" + ori
                                    + ", rect=" + rect
                                    + ", oriTransX=" + (touchCenterX - lastTouchCenterX)
                                    + ", oriTransY=" + (touchCenterY - lastTouchCenterY)
                                    + ", transX=" + oriXOffset
                                    + ", transY=" + oriYOffset);
                            stateChange = true;
                        }

                        // Redraws without rebuilding the layer; the layer is in bitmap coordinates
                        // and is drawn through the new matrix.
                        if (stateChange) {
                            refresher.refreshFull(false);
                        }
                    }
                    break;
                case (MotionEvent.ACTION_UP):
                    multiTouch = false;
                    break;
                case (MotionEvent.ACTION_POINTER_UP):
                    // The next two-finger move sets a fresh center reference, so the changed
                    // finger set causes no jump.
                    lastTouchCenterX = -1;
                    lastTouchCenterY = -1;
                    break;
                default:
                    break;
            }

            return multiTouch;
        }
    }

    /**
     * Builds a low-resolution sample of the image, one pixel per block, and paints it scaled back
     * up through the shape of mosaic strokes. Its own mosicBitmap is a scratch buffer for stroke
     * shapes, separate from the view's field of the same name, which holds the stroke layer.
     */
    private class MosaicBrush {

        /**
         * One pixel per block, xNum by yNum; rescale stretches it over the image size.
         */
        private Bitmap mosaic = null;
        private Matrix rescale = null;
        /**
         * SRC_IN keeps the drawn blocks only where the scratch bitmap already has stroke pixels,
         * so blocks appear only inside the stroke's shape.
         */
        private Paint layoutPaint = null;
        private Bitmap mosicBitmap = null;

        /**
         * Block size in pixels: 6dp converted with the display density.
         */
        private int m_PixSize = 0;

        MosaicBrush() {
            layoutPaint = new Paint();
            layoutPaint.setAntiAlias(true);
            layoutPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
            updatePixSize();
        }

        /**
         * Computes the size once; later calls keep the stored value.
         */
        private void updatePixSize() {
            if (m_PixSize <= 0) {
                m_PixSize = Math.round(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 6, getContext()
                                .getResources().getDisplayMetrics()));
            }
        }

        /**
         * Samples the top-left pixel of each block, taking the stroke layer's pixel if it is
         * non-zero and the photo's otherwise, so committed lines and earlier mosaic show in the
         * new blocks. For example, a 1000-pixel-wide image with 18-pixel blocks gives
         * ceil(1000/18) = 56 columns, and rescale stretches them by 1000/56, about 17.86. The last
         * sample, at 55*18 = 990, stays inside the image because of the ceiling.
         */
        void rebuild() {
            if (PaintingPictureView.this.originalBitmapCur != null) {
                long s = System.currentTimeMillis();
                final int oriWidth = originalBitmapCur.getWidth();
                final int oriHeight = originalBitmapCur.getHeight();

                // 块数.
                final int xNum = (int) Math.ceil(oriWidth / (float) m_PixSize);
                final int yNum = (int) Math.ceil(oriHeight / (float) m_PixSize);

                // 创建基础的蒙版.
                if (mosaic == null) {
                    mosaic = Bitmap.createBitmap(xNum, yNum,
                            Bitmap.Config.ARGB_8888);
                } else {
                    if (mosaic.getWidth() != xNum
                            || mosaic.getHeight() != yNum) {
                        // Recycled and recreated only when the block grid changes size.
                        mosaic.recycle();
                        mosaic = Bitmap.createBitmap(xNum, yNum,
                                Bitmap.Config.ARGB_8888);
                    }
                }

                for (int i = 0; i < xNum; i++) {
                    for (int j = 0; j < yNum; j++) {
                        final int x = i * m_PixSize;
                        final int y = j * m_PixSize;
                        int argb = PaintingPictureView.this.mosicBitmap.getPixel(x, y);
                        if (argb == 0) {
                            argb = originalBitmapCur.getPixel(x, y);
                        }
                        mosaic.setPixel(i, j, argb);
                    }
                }

                this.rescale = new Matrix();
                this.rescale.postScale(oriWidth / (float) xNum, oriHeight
                        / (float) yNum);

                // Scratch buffer at full image size; stroke shapes are drawn into it before
                // compose.
                if (mosicBitmap == null
                        || mosicBitmap.getWidth() != originalBitmapCur
                                .getWidth()
                        || mosicBitmap.getHeight() != originalBitmapCur.getHeight()) {
                    if (mosicBitmap != null) {
                        mosicBitmap.recycle();
                    }
                    mosicBitmap = Bitmap.createBitmap(
                            PaintingPictureView.this.originalBitmapCur.getWidth(),
                            PaintingPictureView.this.originalBitmapCur.getHeight(),
                            Bitmap.Config.ARGB_8888);
                }

                Logger2.info("imageEdit", "初始化马赛克掩码图, [" + oriWidth + "," + oriHeight
                    + "] -> [" + xNum + "," + yNum + "], 耗时" + (System.currentTimeMillis() - s) + "ms.");
            }
        }

        // 局部刷新.
        boolean drawMosaicStroke(PathStroke pathStroke, Canvas canvas, boolean rebuild) {
            // Draws one mosaic stroke, usually the live one: it clears the scratch bitmap, paints
            // the stroke shape, then composes blocks into it and onto canvas. Returns false and
            // draws nothing for non-mosaic strokes or before rebuild has run.
            boolean result = false;
            if (pathStroke.getMode() == MODE_MOSAIC && mosaic != null) {
                Canvas canvasMosic = new Canvas(this.mosicBitmap);
                this.mosicBitmap.eraseColor(0);
                canvasMosic.drawPath(pathStroke.getPath(),
                        pathStroke.getPaint());
                this.compose(canvas, rebuild);
                result = true;
            }
            return result;
        }

        // 全部刷新.
        int drawMosaicRun(List<PathStroke> pathStroks, int index, Canvas canvas, boolean rebuild) {
            // Draws a consecutive run of mosaic strokes starting at index as one shape, so one
            // compose covers them all. Returns the index of the run's last stroke, so the caller's
            // loop increment lands on the next stroke. For example, with [line, mosaic, mosaic,
            // line] and index 1, it returns 2. If index does not start a run, or the sample is
            // missing, index comes back unchanged.
            if (index >= 0 && index < pathStroks.size()) {
                PathStroke cur = pathStroks.get(index);
                if (cur.getMode() == MODE_MOSAIC && mosaic != null) {
                    Canvas canvasMosic = new Canvas(this.mosicBitmap);
                    this.mosicBitmap.eraseColor(0);

                    for (; index < pathStroks.size(); index++) {
                        PathStroke temp = pathStroks.get(index);
                        if (temp.getMode() == MODE_MOSAIC) {
                            canvasMosic.drawPath(temp.getPath(),
                                    temp.getPaint());
                        } else {
                            break;
                        }
                    }

                    // Steps back from the stroke that stopped the run, or from the list size.
                    index -= 1;
                    this.compose(canvas, rebuild);
                }
            }

            return index;
        }

        /**
         * With rebuild false, the block bitmap goes through rescale and then the view matrix,
         * matching shapes drawn in view coordinates. With rebuild true, only rescale is applied,
         * matching bitmap coordinates. A null canvas updates only the scratch bitmap.
         */
        private void compose(Canvas canvas, boolean rebuild) {
            Canvas canvasOri = new Canvas(this.mosicBitmap);
            // 根据代码生成马赛克.
            if (!rebuild) {
                Matrix temp = new Matrix(this.rescale);
                temp.postConcat(matrix);
                canvasOri.drawBitmap(this.mosaic, temp, this.layoutPaint);
            } else {
                canvasOri.drawBitmap(this.mosaic, this.rescale, this.layoutPaint);
            }

            if (canvas != null) {
                canvas.drawBitmap(this.mosicBitmap, 0, 0, null);
            }
        }
    }

    private class Placeholder {
    }

    private Path currentPath;

    /**
     * Runs all queued drawing on the main thread through one Handler. Full redraws paint the photo
     * and drawFrame. Stroke-only frames add just the live stroke on top of paintBitmap's previous
     * contents. The mosaic message rebuilds the block sample.
     */
    private class RefreshManager {

        private final int REFRESH_WHOLE_BITMAP = 0;
        private final int REFRESH_CURRENT_STROKE = 1;
        private final int REFRESH_MOSAIC = 2;
        /**
         * Handled exactly like REFRESH_WHOLE_BITMAP; only the message type differs, so requests of
         * the two kinds are coalesced separately.
         */
        private final int REFRESH_WHOLE_BITMAP_WITH_MATRIX = 3;

        private MosaicBrush mosaicBrush = null;

        private Handler handler = null;

        /**
         * Stroke count reached by the last rebuildLayer; it decides whether the layer is erased
         * first.
         */
        private int processedCount = 0;

        /**
         * Set by refresh and consumed by the next drawFrame, which then rebuilds the layer.
         */
        private boolean shouldRebuildDrawingBoard = false;

        RefreshManager() {
            super();

            mosaicBrush = new MosaicBrush();
            handler = new Handler(getContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case REFRESH_WHOLE_BITMAP:
                            drawAll();
                            break;
                        case REFRESH_CURRENT_STROKE:
                            drawCurrentStrokeFrame();
                            break;
                        case REFRESH_MOSAIC:
                            mosaicBrush.rebuild();
                            break;
                        case REFRESH_WHOLE_BITMAP_WITH_MATRIX:
                            drawAll();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        /**
         * A pending stroke-only frame is dropped, because the full frame also draws the live
         * stroke. The rebuild flag is overwritten, so the value from the latest call before the
         * message runs is the one used.
         */
        void refresh(boolean forceRefresh, boolean rebuild) {
            shouldRebuildDrawingBoard = rebuild;
            handler.removeMessages(REFRESH_CURRENT_STROKE);
            sendRefresh(REFRESH_WHOLE_BITMAP, forceRefresh);
        }

        void refreshCurrentStroke(boolean forceRefresh, MotionEvent event) {
            sendRefresh(REFRESH_CURRENT_STROKE, forceRefresh);
        }

        void refreshFull(boolean forceRefresh) {
            sendRefresh(REFRESH_WHOLE_BITMAP_WITH_MATRIX, forceRefresh);
        }

        void refreshMosaic(boolean forceRefresh) {
            sendRefresh(REFRESH_MOSAIC, forceRefresh);
        }

        /**
         * Forced requests replace any pending one of the same type and are sent at once. Others
         * run after 10 ms, and a request made while one of the same type is pending is dropped,
         * since the pending one draws the latest state when it runs.
         */
        private void sendRefresh(int type, boolean forceRefresh) {
            if (forceRefresh == true) {
                handler.removeMessages(type);
                handler.sendEmptyMessage(type);
            } else {
                if (handler.hasMessages(type) == false) {
                    handler.sendEmptyMessageDelayed(type, 10);
                } else {
                    Logger2.info("放弃一次刷新, 类型=" + type);
                }
            }
        }

        /*
         * 重画纯线 returns: 如果当前有马赛克线, 则重画失败(为false). 如果当前无马赛克线, 则重画成功(为true).
         */
        private boolean redrawStrokes(boolean rebuild) {
            // Any mosaic stroke makes this return false before touching paintBitmap, because
            // mosaic strokes need the layer. Otherwise it redraws all strokes into a cleared
            // paintBitmap: under matrix for the screen, or without it for bake.
            boolean result = true;

            for (PathStroke temp : pathStrokes) {
                if (temp.getMode() == MODE_MOSAIC) {
                    result = false;
                    break;
                }
            }

            if (result) {
                paintBitmap.eraseColor(0);
                if (rebuild == false) {
                    paintCanvas.save();
                    paintCanvas.setMatrix(matrix);
                }
                for (PathStroke temp : pathStrokes) {
                    paintCanvas.drawPath(temp.getPath(), temp.getPaint());
                }

                if (rebuild == false) {
                    paintCanvas.restore();
                }
            }

            return result;
        }

        /**
         * Renders every committed stroke in bitmap coordinates into the view's layer bitmap: lines
         * and eraser strokes directly, mosaic runs through drawMosaicRun, whose returned index
         * skips the run. The layer is erased only when processedCount is 0 or exceeds the stroke
         * count, as after undo; the loop itself always starts from the first stroke.
         */
        private void rebuildLayer() {
            long s = System.currentTimeMillis();

            Canvas layerCanvas = new Canvas(mosicBitmap);

            int index = processedCount > pathStrokes.size() ? 0 : processedCount;
            int count = pathStrokes.size() - index;

            // 从头重建时先清空图层.
            if (index == 0) {
                mosicBitmap.eraseColor(0);
            }

            for (index = 0; index < pathStrokes.size(); index++) {
                PathStroke pathStroke = pathStrokes.get(index);
                boolean canDrawPath = pathStroke.getMode() == MODE_LINE
                        || pathStroke.getMode() == MODE_ERASER;
                if (canDrawPath) {
                    layerCanvas.drawPath(pathStroke.getPath(), pathStroke.getPaint());
                } else {
                    index = mosaicBrush.drawMosaicRun(pathStrokes, index, layerCanvas, true);
                }
            }

            // After the loop, index equals the stroke count.
            processedCount = index;

            long e = System.currentTimeMillis();
            Logger2.info("imageEdit", "创建FG图层, 总图层数=" + pathStrokes.size()
                + ", 当前绘制层数=" + count + ", 耗时=" + (e - s) + "ms.");
        }

        /**
         * Composes the stroke overlay into paintBitmap and copies it onto canvas. Without mosaic
         * strokes, the lines are redrawn directly. With any mosaic stroke, the cached layer is
         * drawn instead, through matrix unless rebuild is set for bake. The live stroke goes on
         * top in either case.
         */
        private void drawFrame(Canvas canvas, boolean rebuild) {
            long s = System.currentTimeMillis();

            if (shouldRebuildDrawingBoard) {
                shouldRebuildDrawingBoard = false;
                rebuildLayer();
            }

            // 检查, 是否普通线绘制完全成功(有马赛克线时重画失败).
            boolean noMosaic = redrawStrokes(rebuild);

            if (noMosaic == true) {
                long pathLineMosaic = System.currentTimeMillis();

                String info = "";
                if (currentPathStroke != null) {
                    // 在绘制框内绘制.
                    boolean currentIsMosaic = currentPathStroke.getMode() == MODE_MOSAIC;
                    if (currentIsMosaic == true) {
                        mosaicBrush.drawMosaicStroke(currentPathStroke, paintCanvas, rebuild);
                    } else {
                        paintCanvas.drawPath(currentPathStroke.getPath(), currentPathStroke.getPaint());
                    }
                    long pathLine = System.currentTimeMillis();
                    info = ", 当前线类型=" + (currentIsMosaic ? "马赛克" : "画笔") + ", 当前线耗时=" + (pathLine - pathLineMosaic) + "ms.";
                }

                // 完成纯线图的生成(保存画纸状态), 最后再绘图.
                canvas.drawBitmap(paintBitmap, 0, 0, null);

                Logger2.info("imageEdit", "当前绘制, 纯线绘制耗时=" + (pathLineMosaic - s) + "ms" + info);
            } else {
                if (currentPathStroke == null) {
                    // 如果当前都没有要画的线, 那么不需要在paintCanvas上画主图层以外的东西.
                    paintBitmap.eraseColor(0);
                    if (rebuild) {
                        paintCanvas.drawBitmap(mosicBitmap, 0, 0, null);
                    } else {
                        paintCanvas.drawBitmap(mosicBitmap, matrix, null);
                    }

                    canvas.drawBitmap(paintBitmap, 0, 0, null);

                    long e = System.currentTimeMillis();
                    Logger2.info("imageEdit", "当前绘制, 纯图绘制耗时=" + (e - s) + "ms.");
                } else {
                    boolean currentIsMosaic = currentPathStroke.getMode() == MODE_MOSAIC;
                    paintBitmap.eraseColor(0);

                    long clearPaintBmp = System.currentTimeMillis();
                    if (rebuild) {
                        paintCanvas.drawBitmap(mosicBitmap, 0, 0, null);
                    } else {
                        paintCanvas.drawBitmap(mosicBitmap, matrix, null);
                    }

                    long resetPaintBmp = System.currentTimeMillis();
                    if (currentIsMosaic == true) {
                        mosaicBrush.drawMosaicStroke(currentPathStroke, paintCanvas, rebuild);
                    } else {
                        // 在绘制框内绘制.
                        paintCanvas.drawPath(
                            currentPathStroke.getPath(), currentPathStroke.getPaint());
                    }
                    long pathLine = System.currentTimeMillis();

                    // 完成纯图层图的生成, 最后再绘图.
                    canvas.drawBitmap(paintBitmap, 0, 0, null);

                    Logger2.info("imageEdit", "当前绘制, 清空图耗时=" + (clearPaintBmp - s) + "ms"
                        + ", FG图耗时=" + (resetPaintBmp - clearPaintBmp) + "ms"
                        + ", 当前线类型=" + (currentIsMosaic ? "马赛克" : "画笔")
                        + ", 当前线耗时=" + (pathLine - resetPaintBmp) + "ms.");
                }
            }
        }

        /**
         * Adds the live stroke on top of whatever paintBitmap already holds, without clearing it,
         * so each partial frame costs only the stroke; the caller has drawn the photo first.
         */
        private void drawCurrentOnCanvas(Canvas canvas) {
            if (currentPathStroke != null) {
                long s = System.currentTimeMillis();
                // 绘制前景图.
                boolean currentIsMosaic = currentPathStroke.getMode() == MODE_MOSAIC;
                if (currentIsMosaic == true) {
                    mosaicBrush.drawMosaicStroke(currentPathStroke, paintCanvas, false);
                } else {
                    paintCanvas.drawPath(currentPathStroke.getPath(), currentPathStroke.getPaint());
                }

                long e = System.currentTimeMillis();
                canvas.drawBitmap(paintBitmap, 0, 0, null);
                Logger2.info("imageEdit", "当前绘制, 局部绘制前景图耗时=" + (e - s) + "ms.");
            }
        }

        /**
         * Locks the surface, then draws the photo under matrix and the full overlay. Skipped
         * before setBitmap or while the surface yields no canvas.
         */
        private void drawAll() {
            if (originalBitmapCur != null) {
                SurfaceHolder surfaceHolder = PaintingPictureView.this.getHolder();
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    canvas.drawBitmap(originalBitmapCur, matrix, null);
                    drawFrame(canvas, false);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Same frame as drawAll but with only the incremental overlay.
         */
        private void drawCurrentStrokeFrame() {
            if (originalBitmapCur != null) {
                SurfaceHolder surfaceHolder = PaintingPictureView.this.getHolder();
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    canvas.drawBitmap(originalBitmapCur, matrix, null);
                    drawCurrentOnCanvas(canvas);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Renders the photo plus the overlay in bitmap coordinates into a new bitmap of the
         * photo's size. It then clears all strokes and makes the result the new base image, so
         * undo cannot reach past it. Returns null before setBitmap.
         */
        Bitmap bake() {
            Bitmap bitmap = null;
            if (originalBitmapCur != null) {
                bitmap = Bitmap.createBitmap(originalBitmapCur.getWidth(),
                        originalBitmapCur.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(originalBitmapCur, 0, 0, null);

                Bitmap layerBm = Bitmap.createBitmap(
                        originalBitmapCur.getWidth(),
                        originalBitmapCur.getHeight(),
                        Bitmap.Config.ARGB_8888);

                Canvas tempCanvas = new Canvas(layerBm);
                tempCanvas.drawColor(0);
                // rebuild true keeps strokes and layer in bitmap coordinates, so they line up with
                // the photo drawn at 0,0.
                drawFrame(tempCanvas, true);
                canvas.drawBitmap(layerBm, 0, 0, null);
                canvas.save();
                canvas.restore();
                if (layerBm != null) {
                    layerBm.recycle();
                }
                // The strokes are now part of the pixels; keeping them would draw them a second
                // time over the new base.
                pathStrokes.clear();
                originalBitmapCur = bitmap;
                bitmap = originalBitmapCur;
            }
            return bitmap;
        }
    }
}
