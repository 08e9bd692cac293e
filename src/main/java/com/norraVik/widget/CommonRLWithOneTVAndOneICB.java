/*
 * Wraps an inflated layout holding one text view and one ItemSelectedImageCheckBox, with setters
 * for the text and the checkbox state. Every constructor ends in the three-argument one, which
 * inflates the layout into this view and caches both children. The text and check-state setters do
 * nothing when their child was not found, while the click and listener methods call the checkbox
 * directly.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

public class CommonRLWithOneTVAndOneICB extends RelativeLayout
{
    
    private final int layoutId = R.layout.common_rl_with_one_tv_and_one_icb;
    
    private TextView contentTextView = null;
    
    private ItemSelectedImageCheckBox checkBox = null;
    
    public CommonRLWithOneTVAndOneICB(Context context)
    {
        this(context, null);
    }
    
    public CommonRLWithOneTVAndOneICB(Context context, AttributeSet attr)
    {
        this(context, attr, 0);
    }
    
    public CommonRLWithOneTVAndOneICB(Context context, AttributeSet attr, int style)
    {
        super(context, attr, style);
        initViews(context);
    }
    
    private void initViews(Context context)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view as its root, so the findViewById lookups that follow
        // search the inflated children.
        layoutInflater.inflate(layoutId, this);
        
        contentTextView = (TextView) findViewById(R.id.tv_common_content);
        checkBox = (ItemSelectedImageCheckBox) findViewById(R.id.icb_common);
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
            // Takes a string resource id, which TextView resolves itself.
            contentTextView.setText(resourceId);
        }
    }
    
    public void setCommonContentColor(int color)
    {
        if (contentTextView != null)
        {
            contentTextView.setTextColor(color);
        }
    }
    
    public void setCommonICBCheckState(boolean isCheckedState)
    {
        if (checkBox != null)
        {
            checkBox.setChecked(isCheckedState);
        }
    }
    
    public void clickCheckBox()
    {
        // Runs the checkbox's click handling as a tap would. This method and the listener setter
        // assume the layout contains icb_common; otherwise they throw NullPointerException.
        checkBox.performClick();
    }
    
    public void setOnImageCheckBoxCheckedChangeListener(OnCheckChangeListener listener)
    {
        checkBox.setOnCheckChangeListener(listener);
    }
}
