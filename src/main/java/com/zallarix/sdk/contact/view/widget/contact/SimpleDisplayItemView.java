/*
 * Shows a label and its value in two text views taken from its inflated XML.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;

public class SimpleDisplayItemView extends RelativeLayout {
    private TextView labelView;
    private TextView fieldView;

    public SimpleDisplayItemView(Context context) {
        this(context, null);
    }

    public SimpleDisplayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These are bound only after inflation. On an instance that was not inflated with this
        // layout, they stay null and setLabelAndField fails.
        labelView = (TextView) findViewById(ContactResources.IdRes.view_label);
        fieldView = (TextView) findViewById(ContactResources.IdRes.view_field);
    }

    public void setLabelAndField(String label, String field) {
        labelView.setText(label);
        fieldView.setText(field);
    }
}
