/*
 * Callback that delivers a loaded drawable for its view data item.
 */
package com.norraVik.task;

import android.graphics.drawable.Drawable;

import com.norraVik.viewData.CCViewData;

public interface OnHeadLoadFinish
{
    public void onHeadLoadFinish(CCViewData _data, Drawable _drawable);
}
