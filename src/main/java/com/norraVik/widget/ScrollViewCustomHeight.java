/*
 * ScrollView whose height is capped by a dimension from its styled attributes: when that value is
 * positive, onMeasure swaps the parent's height spec for an AT_MOST spec of that size, so the view
 * wraps short content and scrolls content taller than the cap.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zallarix.iminc.AppAttrs;

/* 自定义ScrollView高度 */
public class ScrollViewCustomHeight extends ScrollView
{
    private int customHeight = 0;

    public ScrollViewCustomHeight(Context context)
    {
        this(context, null);
    }

    public ScrollViewCustomHeight(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ScrollViewCustomHeight(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.ScrollViewCustomHeight, defStyle, 0);
        // Read in pixels; when the attribute is absent or 0, the parent's height spec stays in
        // use.
        this.customHeight = typedArray.getDimensionPixelSize(0, 0);

        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int newHeightMeasureSpec;

        if (this.customHeight > 0)
        {
            // 以自定义高度作为最大高度
            int specMode = MeasureSpec.AT_MOST;
            int specSize = this.customHeight;
            // The parent's own height constraint is discarded, so the cap applies whether the
            // parent offered more room or less.
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        }
        else
        {
            newHeightMeasureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
