/*
 * Draws a divider after each visible RecyclerView child. In a vertical list it is a bar below each
 * child spanning the padded width; in any other orientation it is a bar to the right spanning the
 * padded height. The divider is a drawable (the theme's listDivider by default, or a given
 * resource), a filled rectangle in a given colour, or both. getItemOffsets reserves dividerHeight
 * pixels below each item for it.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 系统默认分割线属性
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * 分割线的绘制工具
     */
    private Drawable mDivider;
    /**
     * 分割线的高度
     */
    private int dividerHeight = 2;
    private Paint mPaint;

    /**
     * RecyclerView的方向
     */
    private int mOrientation;

    /**
     * Shared setup for both public constructors: rejects any orientation other than
     * LinearLayoutManager's VERTICAL or HORIZONTAL, then loads the theme's listDivider drawable,
     * recycling the TypedArray right after.
     */
    private DividerItemDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Replaces the theme drawable with the given resource and takes the bar thickness from its
     * intrinsic height.
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        dividerHeight = mDivider.getIntrinsicHeight();
    }

    /**
     * Keeps the theme drawable loaded by the private constructor, so each divider is drawn with
     * that drawable and then painted over with this colour at the given thickness.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        this.dividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置条目占的空间大小Rect
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The offset is the same bottom gap for either orientation; the base call's result is
        // overwritten here.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A VERTICAL list goes to drawHorizontalDividers (lines below each child); any other value
        // goes to drawVerticalDividers (lines right of each child).
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }

    /**
     * 在每个条目下方绘制水平分割线
     *
     * @param c      画布
     * @param parent RecyclerView
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The bar runs from the left padding to the measured width minus the right padding, e.g.
        // width 1080 with 16 px padding on each side gives 16..1064.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting after the child's bottom margin keeps the bar outside the margin; e.g.
            // bottom 200, margin 8 and dividerHeight 2 give a bar from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * 在每个条目右侧绘制竖直分割线
     *
     * @param c      画布
     * @param parent RecyclerView
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case along the x axis: the bar starts past the child's right
            // margin and is dividerHeight wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
