/*
 * An ImageView that measures itself as a square, taking its height from the width constraint it is
 * given.
 */
package com.norraVik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
    }

    public SquareImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    public SquareImageView(Context _context) {
        super(_context);
    }

    @Override
    protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
        // Passing the width spec as both specs measures the height under the width's constraints,
        // so an exact 200 px width gives 200 px height.
        super.onMeasure(_widthMeasureSpec, _widthMeasureSpec);
    }
}
