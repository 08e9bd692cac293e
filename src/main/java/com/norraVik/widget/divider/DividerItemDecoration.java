/*
 * Draws the theme's list divider after each visible child of a RecyclerView that uses a
 * LinearLayoutManager. In a vertical list the divider spans the width below each child, indented
 * on the left by a margin dimension. In a horizontal list it spans the height to the right of each
 * child. Divider positions follow the child's edge plus its layout margin and are clamped to the
 * parent's padded area.
 */
package com.norraVik.widget.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zallarix.iminc.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Taken from the theme's listDivider attribute; its intrinsic height or width sets the divider
     * thickness.
     */
    private Drawable divider;
    /**
     * Read in pixels from a dimension resource and applied only to vertical lists.
     */
    private float leftMargin = 0;

    public DividerItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read from it.
        a.recycle();

        leftMargin = context.getResources().getDimension(R.dimen.common_rl_margin_left_without_head);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL){
            drawHorizontal(c, parent);
        }
    }

    /**
     * Any other layout manager type fails the cast and is reported as an IllegalStateException.
     */
    private int getOrientation(RecyclerView parent) {
        int orientation = LinearLayoutManager.HORIZONTAL;
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            orientation = layoutManager.getOrientation();
        } catch (ClassCastException e) {
            throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
        return orientation;
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The left edge skips both the parent's left padding and the extra margin, while the right
        // edge stops at the right padding.
        final int left = (int) (parent.getPaddingLeft() + leftMargin);
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int childBottom = child.getBottom() ;
            // The divider starts just past the child's bottom margin but never above the top
            // padding.
            int dividerMinTop = Math.max(top, childBottom + params.bottomMargin);

            // Clamping keeps the divider inside the bottom padding. For example, with bottom 1000,
            // a divider top of 999 and an intrinsic height of 2, the bottom becomes 1000 rather
            // than 1001, leaving a one-pixel line.
            int dividerbottom = Math.min(bottom, dividerMinTop + divider.getIntrinsicHeight());
            // The same drawable is reused for every child, so its bounds are reset before each
            // draw.
            divider.setBounds(left, dividerMinTop, right, dividerbottom);
            divider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int childRight = child.getRight();
            // Mirrors the vertical case on the x axis but without the extra left margin.
            int dividerMinLeft = Math.max(parent.getPaddingLeft(), childRight + params.rightMargin);
            int dividerRight = Math.min(parent.getWidth() - parent.getPaddingRight(), dividerMinLeft + divider.getIntrinsicWidth());

            divider.setBounds(dividerMinLeft, top, dividerRight, bottom);
            divider.draw(c);
        }


    }

}
