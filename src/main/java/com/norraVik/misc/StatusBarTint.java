package com.norraVik.misc;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar. A plain view of status-bar height is laid
 * over the top of the window's decor view and takes the tint; the tint is given as a colour
 * resource id.
 */
public class StatusBarTint {

    private Activity activity = null;
    private View tintView = null;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // One tint view per window: a second StatusBarTint reuses the view the first one added.
        this.tintView = decorView.findViewWithTag(StatusBarTint.class.getName());
        if (this.tintView == null) {
            this.tintView = new View(activity);
            this.tintView.setTag(StatusBarTint.class.getName());
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            this.tintView.setLayoutParams(params);
            this.tintView.setVisibility(View.GONE);
            decorView.addView(this.tintView);
        }
    }

    private int getStatusBarHeight() {
        int resId = this.activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? this.activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public void setEnabled(boolean enabled) {
        this.tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int colorResId) {
        this.tintView.setBackgroundColor(ContextCompat.getColor(this.activity, colorResId));
    }
}
