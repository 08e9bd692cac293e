/*
 * Click handler that the spans here pass to setListener.
 */
package com.norraVik.chatMsg.span;

import android.view.View;

public interface OnSpanClickListener
{
    void onSpanClick(View view);
}
