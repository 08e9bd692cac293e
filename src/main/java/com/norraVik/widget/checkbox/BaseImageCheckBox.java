package com.norraVik.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.iminc.R;

/**
 * Image check box: a tap toggles the checked state, shows the checked or unchecked image and then
 * tells the OnCheckChangeListener. setChecked only changes the state and image, it never calls the
 * listener. A click listener set from outside replaces the tap toggle.
 */
public class BaseImageCheckBox extends ImageView {
    protected int checkedDrawableId = 0;
    protected int uncheckedDrawableId = 0;

    private boolean checked = false;
    private OnCheckChangeListener checkChangeListener = null;

    public BaseImageCheckBox(Context context) {
        this(context, null);
    }

    public BaseImageCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupDrawables();
        refreshImage();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Subclasses set their own checked and unchecked drawables here.
     */
    protected void setupDrawables() {
        checkedDrawableId = R.drawable.bg_selected;
        uncheckedDrawableId = R.drawable.bg_unselect;
    }

    public void setImageRes(int checkedResId, int uncheckedResId) {
        checkedDrawableId = checkedResId;
        uncheckedDrawableId = uncheckedResId;
        refreshImage();
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        refreshImage();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        checkChangeListener = listener;
    }

    private void toggle() {
        setChecked(!checked);
        if (checkChangeListener != null) {
            checkChangeListener.onCheckChanged(this, checked);
        }
    }

    private void refreshImage() {
        int resId = checked ? checkedDrawableId : uncheckedDrawableId;
        if (resId != 0) {
            setImageResource(resId);
        }
    }
}
