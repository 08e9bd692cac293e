/*
 * Builds a display row of tag text, a content frame filled from an optional widget layout, and a
 * trailing arrow icon. The constructor reads the tag and widget layout from attributes, then
 * initViews builds the children and updateTagView applies the tag. Subclasses override initViews
 * to look up views in the inflated widget layout, and it runs from this constructor. infoView is
 * looked up inside that layout and stays null when the layout has no info view.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;

/**
 * 模板 标签 | 自定义内容 | 箭头
 */
public class ContactBaseItemView3 extends LinearLayout {
    private String tag;
    private TextView tagView;
    private TextView infoView;
    private int widgetLayoutResId;

    protected Context context;
    /**
     * Holds the inflated widget layout, and subclasses can reach its children through it.
     */
    protected FrameLayout contentFrame;


    /**
     * Does nothing when the widget layout has no info view.
     */
    public void setSaveState(String str){
        if(infoView!=null){
            infoView.setText(str);
        }
    }
    public ContactBaseItemView3(Context context) {
        this(context, null);
    }

    public ContactBaseItemView3(Context context, AttributeSet attrs) {
        this(context, attrs, ContactResources.AttrRes.sdkContactBaseItemView3Style);
    }

    /**
     * Attributes must be read before initViews, which inflates widgetLayoutResId.
     */
    public ContactBaseItemView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ContactResources.StyleableRes.SDKContactBaseItemView3, defStyleAttr, 0);
        tag = a.getString(ContactResources.StyleableRes.SDKContactBaseItemView3_item3Tag);
        widgetLayoutResId = a.getResourceId(ContactResources.StyleableRes.SDKContactBaseItemView3_item3WidgetLayout, 0);
        a.recycle();

        initViews(context, attrs);
        updateTagView();
    }

    protected void initViews(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int leftMargin = getResources().getDimensionPixelSize(ContactResources.DimenRes.sdk_contact_dividerWidth3);

        tagView = new TextView(context);
        tagView.setTextColor(getResources().getColor(ContactResources.ColorRes.sdk_contact_contact_tag_color));
        // Sized in dip, so the user's font scale is not applied.
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        LinearLayout.LayoutParams ll0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll0.leftMargin = leftMargin;
        ll0.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tagView.setLayoutParams(ll0);
        addView(tagView, ll0);


        contentFrame = new FrameLayout(context);
        // With no widget layout, the frame stays empty and infoView ends up null.
        if (widgetLayoutResId != 0) {
            LayoutInflater.from(context).inflate(widgetLayoutResId, contentFrame, true);
        }
        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 gives the frame all the width between the tag and the arrow.
        ll1.weight = 1f;
        ll1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        contentFrame.setLayoutParams(ll1);
        addView(contentFrame, ll1);

        infoView=((TextView)contentFrame.findViewById(ContactResources.IdRes.info));

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_arrow);
        LayoutParams ll2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll2.rightMargin=leftMargin;
        ll2.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(ll2);
        addView(imageView, ll2);



    }

    /**
     * A missing or empty tag sets the tag view to GONE, so it takes no space.
     */
    protected void updateTagView() {
        if (tag != null && !TextUtils.isEmpty(tag)) {
            tagView.setText(tag);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty input is ignored. Visibility is left as it is, so a tag hidden by updateTagView stays
     * hidden.
     */
    public void setTagText(String str){
        if(!TextUtils.isEmpty(str)){
            tagView.setText(str);
        }
    }

}
