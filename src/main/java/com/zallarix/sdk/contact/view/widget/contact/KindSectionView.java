/*
 * Shows one section of contact details: an optional leading icon above a vertical list of label
 * and value rows. It must be inflated from XML with view_icon and view_content children, which
 * onFinishInflate binds and the other methods use. Rows are inflated as SimpleDisplayItemView and
 * appended to the list. The icon stays hidden until setIcon or setMIMEType shows it.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallarix.sdk.contact.ContactResources;

/**
 * 联系人详情  电话、邮箱、公司 用到的模板
 */
public class KindSectionView extends LinearLayout {
    private ImageView iconView;
    private LinearLayout contentLayout;

    public KindSectionView(Context context) {
        this(context, null);
    }

    public KindSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(ContactResources.IdRes.view_icon);
        // Hidden by default. Only setIcon and setMIMEType make it visible.
        iconView.setVisibility(GONE);
        contentLayout = (LinearLayout) findViewById(ContactResources.IdRes.view_content);
    }

    public void setIcon(int resId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setMIMEType(int mimetype) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(getMimeIcon(mimetype));
    }

    /**
     * add item
     */
    public void addItem(String labelName, String field) {
        addItem(labelName, field, null);
    }

    public void addItem(String lableName, String field, View.OnClickListener clickListener) {
        SimpleDisplayItemView itemView = createItemView();
        itemView.setLabelAndField(lableName, field);

        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }

        // This is the index overload. MATCH_PARENT is -1, which appends the row at the end, and
        // the row keeps the layout params it was inflated with.
        contentLayout.addView(itemView, LayoutParams.MATCH_PARENT);

    }

    public void clearItems() {
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
    }

    private SimpleDisplayItemView createItemView() {
        // Passing contentLayout with attachToRoot false gives the row layout params from that
        // parent without adding it, and addItem adds it afterwards.
        return (SimpleDisplayItemView) LayoutInflater.from(getContext()).inflate(ContactResources.LayoutRes.sdk_contact_layout_simple_display_item, contentLayout, false);
    }

    // 2: 公司, 3: 电话, 4: 邮箱
    private Drawable getMimeIcon(int mimeType) {
        Drawable icon = null;
        // Codes are 2 for company, 3 for telephone and 4 for email, so setMIMEType(3) shows the
        // telephone icon. Any other value throws IllegalArgumentException.
        switch (mimeType) {
            case 2:
                icon = getResources().getDrawable(ContactResources.DrawableResources.sdk_contact_drawable_icon_company);
                break;
            case 3:
                icon = getResources().getDrawable(ContactResources.DrawableResources.sdk_contact_drawable_icon_tel);
                break;
            case 4:
                icon = getResources().getDrawable(ContactResources.DrawableResources.sdk_contact_drawable_icon_email);
                break;
            default:
                throw new IllegalArgumentException("not support for MIME type " + mimeType);
        }

        return icon;
    }

}
