/*
 * A ContactBaseItemView3 row under its own type, built with the parent's default style attribute
 * through the two-argument constructor.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.util.AttributeSet;

public class ContactEditorAutoSaveView extends ContactBaseItemView3 {
    public ContactEditorAutoSaveView(Context context) {
        this(context, null);
    }

    public ContactEditorAutoSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
