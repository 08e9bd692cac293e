/*
 * Draws a filled, colored header shape behind the layout's children, and redraws it on every
 * dispatch so that it follows the current size. The constructor reads the height and color from
 * XML attributes, falling back to resource defaults, and initDrawing builds the paint and reusable
 * path objects once. dispatchDraw then builds a rectangle with rounded top corners. On KitKat and
 * later it also cuts the bottom edge into a curve before painting, and the children are drawn
 * after that.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zallarix.iminc.AppResources;
import com.zallarix.iminc.R;

public class CurveHeadView extends RelativeLayout {
    private int headHeight;
    private int headColor;
    private Paint paint;
    private Path curvePath;
    private RectF rect;
    private Path clipPath;

    public CurveHeadView(Context context) {
        this(context, null);
    }

    public CurveHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CurveHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs
                , AppResources.styleable.CurveHeadView, defStyleAttr, 0);
        // index 1: head height, index 0: head color
        headHeight = typedArray.getDimensionPixelSize(1
                , getResources().getDimensionPixelSize(R.dimen.custom_dialog_head_height));
        headColor = typedArray.getColor(0
                , getResources().getColor(R.color.dodgerblue));
        // TypedArray instances are pooled by the framework, so it is released once both values
        // have been read.
        typedArray.recycle();
        initDrawing();
    }

    private void initDrawing() {
        clipPath = new Path();
        curvePath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(headColor);
        rect = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int mWidth = getWidth();
        final int mHeight = getHeight();
        curvePath.reset();
        // The corner arcs have radius headHeight / 2, so the top edge starts that far in. For
        // example, with headHeight 40 and width 300 the edge runs from x=20 to x=280.
        curvePath.moveTo(headHeight / 2, 0);
        rect.set(mWidth - headHeight, 0, mWidth, headHeight);
        // Sweeps from the top of the right corner oval to its right-hand point; arcTo first draws
        // a straight line from the current point to the start of the arc.
        curvePath.arcTo(rect, 270, 90);
        curvePath.lineTo(mWidth, mHeight);
        curvePath.lineTo(0, mHeight);
        rect.set(0, 0, headHeight, headHeight);
        curvePath.arcTo(rect, 180, 90);
        curvePath.close();
        Path dstPath = curvePath;
        // Path.op is only available from KitKat, so older devices paint the plain rounded
        // rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            clipPath.reset();
            clipPath.setFillType(Path.FillType.EVEN_ODD);
            // The oval is centered on the top edge, with half-width mWidth/2 and half-height
            // mHeight. Sweeping 0 to 180 degrees with y pointing down traces its lower half,
            // through the bottom-middle point (mWidth/2, mHeight).
            rect.set(0, -mHeight, mWidth, mHeight);
            clipPath.moveTo(mWidth, 0);
            clipPath.arcTo(rect, 0, 180);
            clipPath.close();
            // The result is the rounded rectangle with its bottom replaced by the elliptical
            // curve; clipPath now holds that intersection.
            clipPath.op(curvePath, Path.Op.INTERSECT);
            dstPath = clipPath;
        }
        canvas.drawPath(dstPath, paint);
        // The shape is painted before the children, so they always appear on top of it.
        super.dispatchDraw(canvas);
    }
}
