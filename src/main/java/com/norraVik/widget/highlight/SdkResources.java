package com.norraVik.widget.highlight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 功能引导：在宿主视图上盖一层遮罩，把一个说明布局放在目标控件旁边。
 * setHostView and showAt prepare the guide, show adds the layer to the host and dismiss removes
 * it again.
 */
public class SdkResources {
    /** Where the tip goes: its top edge, in the host's coordinates. */
    public static class Anchor {
        public float offset = 0;
    }

    public interface PositionCallback {
        /**
         * width and height are the host's size, targetRect the target's bounds in the host.
         */
        void position(float width, float height, RectF targetRect, Anchor anchor);
    }

    public interface ViewCallback {
        void apply(View view);
    }

    private final Context context;
    private ViewGroup hostView = null;
    private FrameLayout layer = null;
    private View tipView = null;
    private boolean cancelable = true;
    private boolean dimmed = true;
    private int maskColor = 0xCC000000;

    public SdkResources(Context context) {
        this.context = context;
    }

    /**
     * The guide is drawn over this view, which must be a ViewGroup.
     */
    public SdkResources setHostView(View host) {
        this.hostView = (host instanceof ViewGroup) ? (ViewGroup) host : null;
        return this;
    }

    /**
     * Inflates layoutId as the tip for target. The position callback sets the tip's top edge; the
     * view callback can adjust the tip once it has its layout params. shape is not used.
     */
    public SdkResources showAt(View target, int layoutId, PositionCallback positionCallback, Object shape,
                               ViewCallback viewCallback) {
        this.layer = new FrameLayout(this.context);
        this.tipView = LayoutInflater.from(this.context).inflate(layoutId, this.layer, false);

        RectF targetRect = new RectF();
        if (this.hostView != null && target != null) {
            int[] hostLoc = new int[2];
            int[] targetLoc = new int[2];
            this.hostView.getLocationInWindow(hostLoc);
            target.getLocationInWindow(targetLoc);
            float left = targetLoc[0] - hostLoc[0];
            float top = targetLoc[1] - hostLoc[1];
            targetRect.set(left, top, left + target.getWidth(), top + target.getHeight());
        }

        Anchor anchor = new Anchor();
        if (positionCallback != null) {
            float width = this.hostView == null ? 0 : this.hostView.getWidth();
            float height = this.hostView == null ? 0 : this.hostView.getHeight();
            positionCallback.position(width, height, targetRect, anchor);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) anchor.offset;
        this.layer.addView(this.tipView, params);

        if (viewCallback != null) {
            viewCallback.apply(this.tipView);
        }
        return this;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * A click on a view of the tip runs the listener.
     */
    public void setButtonClick(int viewId, View.OnClickListener listener) {
        if (this.tipView != null) {
            View button = this.tipView.findViewById(viewId);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setMaskColor(int color) {
        this.maskColor = color;
    }

    public void show() {
        if (this.hostView == null || this.layer == null || this.layer.getParent() != null) {
            return;
        }
        // Without dimming the mask is still there to catch touches, but it is see-through.
        this.layer.setBackgroundColor(this.dimmed ? this.maskColor : Color.TRANSPARENT);
        this.layer.setClickable(true);
        this.layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SdkResources.this.cancelable) {
                    SdkResources.this.dismiss();
                }
            }
        });
        this.hostView.addView(this.layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (this.layer != null && this.layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.layer.getParent()).removeView(this.layer);
        }
    }
}
