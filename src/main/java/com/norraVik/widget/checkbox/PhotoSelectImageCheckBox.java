package com.norraVik.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import com.zallarix.iminc.R;

/**
 * Check box on photo and video grid cells, with the selected and unselected photo marks.
 */
public class PhotoSelectImageCheckBox extends BaseImageCheckBox {
    public PhotoSelectImageCheckBox(Context context) {
        super(context);
    }

    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupDrawables() {
        checkedDrawableId = R.drawable.photo_item_selected;
        uncheckedDrawableId = R.drawable.photo_item_unselected;
    }
}
