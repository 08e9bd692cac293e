/*
 * Wraps a divider drawable so that a bounds provider can shrink it and fill the gap at each end
 * with a solid color. On setBounds, the provider fills two reusable rectangles and returns the
 * color and the inner bounds for the wrapped drawable. draw then paints the wrapped drawable
 * followed by both rectangles. Without a provider it only forwards bounds and drawing.
 */
package com.norraVik.widget.divider;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

//是普通LinearLayout在Divider drawable使用的封装类
class DividerDrawable extends Drawable {
    private Drawable wrappedDrawable = null;  // 原生的divider drawble
    /**
     * When null, the two rectangles are never created, so draw paints only the wrapped drawable.
     */
    private DividerBoundsProvider boundsProvider = null;  // 可由此来计算drawable中，分离的矩形

    private Paint dividerPaint = null;  // 用来在时候内部drawable时使用
    private Rect firstDividerRect = null;  // 分离出来的矩形1
    private Rect secondDividerRect = null;  // 分离出来的矩形2
    private int dividerColor = 0xFFFFFFFF;  // 分离出来矩形的颜色


    /*
     * bounds provider可以不传，表示不支持分离功能
     * */
    public DividerDrawable(Drawable divider, DividerBoundsProvider boundsProvider) {
        wrappedDrawable = divider;
        this.boundsProvider = boundsProvider;
    }


    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);

        // Both rectangles exist only after setBounds has run with a provider.
        if (firstDividerRect != null && secondDividerRect != null) {
            // The Paint is created lazily on the first draw that needs it and reused afterwards.
            if (dividerPaint == null) {
                dividerPaint = new Paint();
            }
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(firstDividerRect, dividerPaint);
            canvas.drawRect(secondDividerRect, dividerPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (boundsProvider == null) {
            wrappedDrawable.setBounds(left, top, right, bottom);
        } else {
            if (firstDividerRect == null) {
                // The rectangles are allocated once and refilled in place by the provider on each
                // call.
                firstDividerRect = new Rect();
            }
            if (secondDividerRect == null) {
                secondDividerRect = new Rect();
            }
            int[] bounds = boundsProvider.computeDividerBounds(firstDividerRect, secondDividerRect, left, top, right, bottom);
            // The color is kept for the next draw, and the remaining four values replace the
            // bounds passed to this method.
            dividerColor = bounds[0];  // get the divider color
            wrappedDrawable.setBounds(bounds[1], bounds[2], bounds[3], bounds[4]);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

}
