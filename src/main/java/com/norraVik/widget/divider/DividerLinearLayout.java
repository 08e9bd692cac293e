/*
 * Gives a LinearLayout's dividers gaps at both ends by wrapping any divider drawable in a
 * DividerDrawable that asks this layout for its bounds. Four padding values and a color come from
 * styled attributes, and setDividerPadding can overwrite the paddings that lie across the divider.
 * Each time the divider is positioned, computeDividerBounds shrinks the drawable by those paddings
 * and fills the two end gaps with the color.
 */
package com.norraVik.widget.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

/*
 * 该LinearLayout是通过修改其divider实现divider，及左右两端空白的效果
 * */

public class DividerLinearLayout extends LinearLayout implements DividerBoundsProvider {


    /**
     * Start and end apply in vertical layouts, and top and bottom apply in horizontal ones.
     */
    private int dividerPaddingStart = 0;
    private int dividerPaddingEnd = 0;
    private int dividerPaddingTop = 0;
    private int dividerPaddingBottom = 0;
    private int dividerColor = 0xFFFFFFFF;


    public DividerLinearLayout(Context context) {
        this(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute indices 0 to 3 are the start, end, top and bottom paddings, each defaulting to
        // 0. Index 4 is the color, defaulting to the white color resource.
        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.DividerLinearLayout, defStyle, 0);
        dividerPaddingStart = array.getDimensionPixelSize(0, 0);
        dividerPaddingEnd = array.getDimensionPixelSize(1, 0);
        dividerPaddingTop = array.getDimensionPixelSize(2, 0);
        dividerPaddingBottom = array.getDimensionPixelSize(3, 0);
        dividerColor = array.getColor(4, getResources().getColor(R.color.white));   // default color
        array.recycle();
    }


    @Override
    public void setDividerDrawable(Drawable divider) {
        // A null divider is passed through unwrapped.
        if (divider != null) {
            divider = new DividerDrawable(divider, this);
        }
        super.setDividerDrawable(divider);
    }

    @Override
    public void setDividerPadding(int padding) {
        // In a vertical layout the value becomes both start and end padding, otherwise top and
        // bottom padding; the superclass is not called.
        int orientation = getOrientation();
        if (orientation == LinearLayout.VERTICAL) {
            dividerPaddingStart = padding;
            dividerPaddingEnd = padding;
        } else {
            dividerPaddingTop = padding;
            dividerPaddingBottom = padding;
        }
    }

    @Override
    public int[] computeDividerBounds(Rect leftDividerRect, Rect rightDividerRect, int dirtyLeft, int dirtyTop, int dirtyRight, int dirtyBottom) {
        // The result starts as the untouched bounds, then two edges move inward along the
        // divider's length.
        int[] result = {0, dirtyLeft, dirtyTop, dirtyRight, dirtyBottom}; // initialize the result
        result[0] = dividerColor;

        int orientation = getOrientation();
        if (orientation == LinearLayout.VERTICAL) {
            // For example, bounds (0, 10, 100, 11) with start padding 16 and end padding 8 give an
            // inner drawable at (16, 10, 92, 11) and end rectangles at (0, 10, 16, 11) and (92,
            // 10, 100, 11).
            result[1] += dividerPaddingStart;
            result[3] -= dividerPaddingEnd;
            leftDividerRect.set(dirtyLeft, dirtyTop, result[1], dirtyBottom);
            rightDividerRect.set(result[3], dirtyTop, dirtyRight, dirtyBottom);
        } else {
            // Horizontal layouts trim the top and bottom instead, and the rectangles cover the
            // strips removed above and below.
            result[2] += dividerPaddingTop;
            result[4] -= dividerPaddingBottom;
            leftDividerRect.set(dirtyLeft, dirtyTop, dirtyRight, result[2]);
            rightDividerRect.set(dirtyLeft, result[4], dirtyRight, dirtyBottom);
        }
        return result;
    }
}
