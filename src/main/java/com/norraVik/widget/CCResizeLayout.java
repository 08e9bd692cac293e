package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that notices the soft keyboard through its own height: when the width stays and the
 * height shrinks by more than a quarter, the keyboard is taken as shown; when the height grows
 * back, as hidden. Each change goes to the callback as onItemChecked(shown, newHeight).
 */
public class CCResizeLayout extends RelativeLayout {
    private SelectionListener resizeCallback = null;
    private boolean keyboardShown = false;

    public CCResizeLayout(Context context) {
        super(context);
    }

    public CCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCCResizeLayoutCallBack(SelectionListener callback) {
        this.resizeCallback = callback;
    }

    public boolean isKeyboardShown() {
        return this.keyboardShown;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and width changes such as rotation are not keyboard moves.
        if (oldh == 0 || w != oldw || h == oldh) {
            return;
        }
        boolean shown;
        if (h < oldh) {
            if (oldh - h < oldh / 4) {
                return;
            }
            shown = true;
        } else {
            shown = false;
        }
        this.keyboardShown = shown;
        if (this.resizeCallback != null) {
            this.resizeCallback.onItemChecked(shown, h);
        }
    }
}
