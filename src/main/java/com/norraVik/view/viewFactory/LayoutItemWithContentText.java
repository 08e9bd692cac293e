/*
 * Builds a row of three text views from an inflated layout and fills them from XML attributes: a
 * title, an optional description, and a content line with a hint and a line count. The constructor
 * inflates first, then reads the styled attributes and hands them to initViews. initViews looks up
 * the children, applies each value through the public setters and recycles the array. Callers use
 * the same setters later.
 */
package com.norraVik.view.viewFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.Styleable;

public class LayoutItemWithContentText extends RelativeLayout
{
    
    private final int layoutId = R.layout.item_with_content_text;
    
    private TextView titleTextView;
    private TextView describeTextView;
    
    private TextView contentTextView;
    
    public LayoutItemWithContentText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view before initViews runs is required, since the findViewById calls
        // there only find children that are already attached.
        layoutInflater.inflate(layoutId, this);
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.LayoutItemWithContentText);
        initViews(typedArray);
    }
    
    private void initViews(TypedArray typedArray)
    {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        setTitleText(typedArray.getString(1));
        
        describeTextView = (TextView) findViewById(R.id.tv_describe);
        setDescribeText(typedArray.getString(6));
        // This call overrides the visibility that setDescribeText just set. With index 9 absent it
        // defaults to false, so the description stays GONE even when text was given above.
        setDescribeVisibility(typedArray.getBoolean(9,
                false));
        
        contentTextView = (TextView) findViewById(R.id.tv_content);
        setContentText(typedArray.getString(2));
        setContentHint(typedArray.getString(3));
        setContentTextLines(typedArray.getInt(5, 1));
        
        // The array is recycled here, so it must not be read after initViews returns.
        typedArray.recycle();
    }
    
    public void setTitleText(String title)
    {
        this.titleTextView.setText(title);
    }
    
    public void setDescribeText(String describe)
    {
        // Null or empty text hides the description row; any other text shows it.
        if (TextUtils.isEmpty(describe))
        {
            describeTextView.setVisibility(GONE);
        }
        else
        {
            describeTextView.setVisibility(VISIBLE);
            describeTextView.setText(describe);
        }
    }
    
    public void setContentHint(String hint)
    {
        contentTextView.setHint(hint);
    }
    
    public void setContentText(String content)
    {
        contentTextView.setText(content);
    }
    
    public void setContentTextLines(int lines)
    {
        contentTextView.setLines(lines);
    }
    
    public void setDescribeVisibility(boolean isDescribeShow)
    {
        describeTextView.setVisibility(isDescribeShow ? VISIBLE : GONE);
    }
    
    public void setTypeIndex(String type)
    {
        setTag(type);
    }
    
    public boolean isContentEmpty()
    {
        // The text is trimmed first, so content of only spaces counts as empty; "  " gives true.
        return TextUtils.isEmpty(contentTextView.getText().toString().trim());
    }
}
