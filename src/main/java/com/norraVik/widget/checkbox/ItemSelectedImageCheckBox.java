package com.norraVik.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import com.zallarix.iminc.R;

/**
 * Check box of settings rows and list items, with the check and uncheck images.
 */
public class ItemSelectedImageCheckBox extends BaseImageCheckBox {
    public ItemSelectedImageCheckBox(Context context) {
        super(context);
    }

    public ItemSelectedImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSelectedImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupDrawables() {
        checkedDrawableId = R.drawable.check;
        uncheckedDrawableId = R.drawable.uncheck;
    }
}
