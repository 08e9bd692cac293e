package com.norraVik.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

/**
 * 未读消息数量显示View
 */

public class NotReadView extends RelativeLayout {

    // 控件
    private TextView textView;  // 显示普通文字的TextView
    private TextView notReadNumView;    //显示未读消息数量的View

    public NotReadView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view. findViews must run before any setter, or the setters hit
     * null TextViews.
     */
    public NotReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_not_read_layout, this);
        this.findViews();
    }

    private void findViews() {
        this.textView = (TextView) this.findViewById(R.id.textTv);
        this.notReadNumView = (TextView) this.findViewById(R.id.notRedNumTv);
    }

    /**
     * 设置NotReadView的文字内容
     *
     * @param text 展示的文字
     */
    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setText(@StringRes int textRes) {
        this.textView.setText(textRes);
    }

    /**
     * 设置NotReadView的文字大小
     *
     * @param textSize 文字大小，单位sp
     */
    public void setTextSize(int textSize) {
        this.textView.setTextSize(textSize);
    }

    /**
     * 设置NotReadView的文字颜色
     *
     * @param textColor 文字颜色
     */
    public void setTextColor(int textColor) {
        this.textView.setTextColor(textColor);
    }

    /**
     * 设置NotReadView的文字颜色
     *
     * @param textColorRes 传给TextView.setTextColor的颜色值
     */
    public void setTextColorByColorRes(int textColorRes) {
        this.textView.setTextColor(textColorRes);
    }

    /**
     * 设置未读消息数量
     *
     * @param num 数量
     */
    public void setNotReadNum(int num) {
        // Zero or negative hides the badge. The text is still set, so the value is kept. Example:
        // 0 is hidden, 12 shows "12". There is no upper cap.
        if (num < 1) {
            this.notReadNumView.setVisibility(GONE);
        } else {
            this.notReadNumView.setVisibility(VISIBLE);
        }
        this.notReadNumView.setText(String.valueOf(num));
    }
}
