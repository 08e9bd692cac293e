/*
 * Wraps an inflated row holding a main text, a sub text, an arrow, a red dot and an icon, with
 * setters to fill each one and show or hide it. All constructors end in the three-argument one,
 * which inflates the layout into this view and caches the five children. The text setters are
 * guarded against a missing child. The arrow, red dot and icon setters are not, so those views
 * must exist in the layout.
 */
package com.norraVik.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class CommonRLWithTwoTVAndOneIV extends RelativeLayout
{
    private final int layoutId = R.layout.common_rl_with_two_tv_and_one_iv;

    private TextView contentTextView = null;
    private TextView subContentTextView = null;
    private ImageView arrowImageView = null;
    private ImageView redPointImageView = null;

    private ImageView iconImageView = null;

    public CommonRLWithTwoTVAndOneIV(Context context)
    {
        this(context, null);
    }

    public CommonRLWithTwoTVAndOneIV(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }

    public CommonRLWithTwoTVAndOneIV(Context context, AttributeSet attr, int style)
    {
        super(context, attr, style);
        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutId, this);

        contentTextView = (TextView) findViewById(R.id.tv_common_content);
        subContentTextView = (TextView) findViewById(R.id.tv_common_sub_content);
        arrowImageView = (ImageView) findViewById(R.id.iv_common);
        redPointImageView = (ImageView) findViewById(R.id.redPointIv);

        iconImageView = (ImageView) findViewById(R.id.iconIv);
    }

    public void setCommonContent(String content)
    {
        if (contentTextView != null)
        {
            contentTextView.setText(content);
        }
    }

    public void setCommonContent(int resourceId)
    {
        if (contentTextView != null)
        {
            contentTextView.setText(resourceId);
        }
    }

    public void setSubContentText(boolean show, String text)
    {
        if (subContentTextView != null)
        {
            // INVISIBLE rather than GONE keeps the sub text's space in the row. When hidden, the
            // old text is left in place.
            subContentTextView.setVisibility(show ? VISIBLE : INVISIBLE);
            if (show)
            {
                subContentTextView.setText(text);
            }
        }
    }

    public void setSubContentRes(boolean show, int resId)
    {
        if (subContentTextView != null)
        {
            subContentTextView.setVisibility(show ? VISIBLE : INVISIBLE);
            if (show)
            {
                subContentTextView.setText(resId);
            }
        }
    }

    public String getSubContentText()
    {
        if (subContentTextView != null)
        {
            // Returns the current text even while the view is hidden, since hiding does not clear
            // it. Returns null only when the view is missing.
            return subContentTextView.getText().toString();
        }
        return null;
    }

    public void setArrowVisibility(boolean visible)
    {
        // Uses GONE here, unlike the sub text, so a hidden arrow frees its space.
        arrowImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRedPointVisibility(boolean visible)
    {
        redPointImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIconDrawable(boolean visible, @DrawableRes int id)
    {
        iconImageView.setVisibility(visible ? VISIBLE : GONE);
        // Visibility is applied first whatever the id is. An id of 0 or less leaves the current
        // image, so setIconDrawable(false, 0) just hides it.
        if(id > 0)
        {
            iconImageView.setImageDrawable(getResources().getDrawable(id));
        }
    }
}
