/*
 * Makes a ContactBaseItemView3 row show an avatar: the overriding initViews finds the avatar
 * ImageView in the inflated widget layout. The setAvatar overloads then show a drawable, a bitmap
 * or an image loaded from a URL.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.util.ImageLoadHelper;

public class ContactEditorAvatarView extends ContactBaseItemView3 {
    /**
     * Assigned in initViews during the superclass constructor. It has no initializer, so that
     * assignment is not reset afterwards.
     */
    private ImageView avatarView;

    public ContactEditorAvatarView(Context context) {
        this(context, null);
    }

    public ContactEditorAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        // The row is not attached yet, so the root view is the row itself. Its widget layout must
        // contain the avatar id.
        avatarView = (ImageView) getRootView().findViewById(ContactResources.IdRes.avatar);
    }

    public void setAvatar(Drawable drawable) {
        avatarView.setImageDrawable(drawable);
    }

    public void setAvatar(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    public void setAvatar(String url) {
        // Before layout, the width and height passed here are 0.
        ImageLoadHelper.bindImage(avatarView, url, avatarView.getWidth(), avatarView.getHeight(), 0);
    }
}
