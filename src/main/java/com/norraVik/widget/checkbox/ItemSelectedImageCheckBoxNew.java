/*
 * Fixes the images for this check box variant by overriding the drawable hook of BaseImageCheckBox
 * with the check_new and uncheck_new ids, while its three constructors only pass their arguments
 * on to the base class.
 */
package com.norraVik.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import com.zallarix.iminc.R;

/**
 * Image check box that uses the new checked and unchecked drawables.
 */
public class ItemSelectedImageCheckBoxNew extends BaseImageCheckBox {
    public ItemSelectedImageCheckBoxNew(Context context) {
        super(context);
    }

    public ItemSelectedImageCheckBoxNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSelectedImageCheckBoxNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupDrawables() {
        checkedDrawableId = R.drawable.check_new;
        uncheckedDrawableId = R.drawable.uncheck_new;
    }

}
