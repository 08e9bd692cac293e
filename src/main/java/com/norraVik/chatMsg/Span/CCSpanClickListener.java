/*
 * Callback that a span's listener implements to handle a click on the view.
 */
package com.norraVik.chatMsg.Span;

import android.view.View;

public interface CCSpanClickListener {
	public abstract void onCCSpanClick(View _view);
}
