/*
 * Read-only title and content pair inflated from a layout, with the title taken from the first
 * styleable attribute at construction. The content is set later through setContent, which can fall
 * back to a string resource.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

/**
 * 优化TextView,使其支持 标题＋内容的结构
 *
 */

public class CommonTitleTextView extends RelativeLayout {
    // 状态
    private TextView titleView = null;
    private TextView contentView = null;

    // ------------------------------------------------------------------------构造函数
    public CommonTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_text_view, this);

        this.titleView = (TextView) findViewById(R.id.titleTv);
        this.contentView = (TextView) findViewById(R.id.contentTv);

        // Attributes are read after inflation because applyAttributes writes into titleView.
        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.CommonTitleTextView);
        applyAttributes(array);
        array.recycle();

    }

    public CommonTitleTextView(Context context, AttributeSet attrs) {
        // A default style attribute of 0 applies no theme default style.
        this(context, attrs, 0);
    }

    public CommonTitleTextView(Context context) {
        this(context, null);
    }

    // --------------------------------------------------------------------------Public Function
    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setContent(String content, @StringRes int resId) {
        // The resource is used only when content is null or empty and resId is non-zero; for
        // example, setContent(null, 0) clears the text, while setContent("", id) shows the
        // resource string.
        if(TextUtils.isEmpty(content) && resId != 0) {
            this.contentView.setText(getResources().getString(resId));
        } else {
            this.contentView.setText(content);
        }
    }

    // -------------------------------------------------------------------------------Attr
    private void applyAttributes(TypedArray attributes) {
        // A missing attribute gives null, which leaves the title empty.
        String titleStr = attributes.getString(0);
        titleView.setText(titleStr);
    }
}
