/*
 * Builds a map marker image for a punch-card point. It inflates a small view holding a time and a
 * hint, then renders it off screen into a bitmap for an AMap marker. Set the time and hint before
 * captureBitmap, and call recycle only when done, since it clears every view field.
 */
package com.norraVik.widget;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.zallarix.iminc.R;

public class PunchCardMarker {

    private View root = null;

    private TextView timeText, hintText;

    @SuppressLint("InflateParams")
    public PunchCardMarker(LayoutInflater inflater)
    {
        this.root = inflater.inflate(R.layout.item_punch_card_mark, null);
        // Wrap-content params give the detached view a size to lay itself out with.
        this.root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.timeText = (TextView) this.root.findViewById(R.id.tv_punch_card_time);
        this.hintText = (TextView) this.root.findViewById(R.id.tv_punch_card_hint);
    }

    /** 显示在当前点上的时间 */
    public void setTime(@NonNull String time)
    {
        this.timeText.setText(time);
    }

    /** 显示在当前点上的提示 */
    public void setHint(int resId)
    {
        this.hintText.setText(resId);
    }

    public BitmapDescriptor captureBitmap()
    {
        // UNSPECIFIED in both directions lets the view take its full content size, and laying it
        // out at 0,0 gives it bounds so it can be drawn without a window.
        this.root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        this.root.layout(0, 0, this.root.getMeasuredWidth(), this.root.getMeasuredHeight());

        // The drawing cache bitmap holds the rendered view, and fromBitmap wraps it for the
        // marker.
        this.root.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(this.root.getDrawingCache());
    }

    public void recycle()
    {
        // After this, every other method throws NullPointerException.
        this.root = null;
        this.timeText = null;
        this.hintText = null;
    }
}
