/*
 * Shows a fixed hint from an XML string resource above an optional detail text that callers set
 * later. The constructor reads the resource id and maxLength from styled attributes, recycles
 * them, inflates the layout into this view and sets the hint. setHintDetail then applies the
 * maxLength truncation.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.Styleable;
import com.norraVik.misc.Logger2;

public class TextHintView extends RelativeLayout
{
    private static int layoutId = R.layout.widget_texthint_view;

    private TextView hintTextView;

    private TextView hintDetailTextView;

    // 如果 maxLength大于0，检查字符串，长度大于指定值，那么截取指定长度并加上 ...
    private int maxLength = -1;

    public TextHintView(Context context)
    {
        this(context,null);
    }

    public TextHintView(Context context,AttributeSet attrs)
    {
        this(context,attrs, 0);
    }

    public TextHintView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                Styleable.TextHintView, 0, 0);
        // Without the attribute, the hint falls back to R.string.app_name.
        int resId = a.getResourceId(0, R.string.app_name);
        maxLength = a.getInteger(1, -1);

        a.recycle();

        Logger2.debug("realTimeVoice ", "测试 TextHintView(TextHintView) : text=" + context.getString(resId));

        // inflate with this view as root returns this view, so the lookups below search its
        // children.
        View view = LayoutInflater.from(context).inflate(layoutId, this);

        hintTextView = (TextView) view.findViewById(R.id.hintTv);
        hintDetailTextView = (TextView) view.findViewById(R.id.hintDetailTv);

        hintTextView.setText(resId);
    }

    /**
     * 设置详细的提示内容
     */
    public void setHintDetail(String hintDetail)
    {
        // The cut keeps maxLength characters plus three dots, so maxLength 5 turns "abcdefgh" into
        // "abcde...". Null, empty or short text is set unchanged.
        if (maxLength > 0 && !TextUtils.isEmpty(hintDetail) && hintDetail.length() > maxLength)
        {
            hintDetailTextView.setText(hintDetail.substring(0,maxLength) + "...");
        }
        else
        {
            hintDetailTextView.setText(hintDetail);
        }
    }

}
