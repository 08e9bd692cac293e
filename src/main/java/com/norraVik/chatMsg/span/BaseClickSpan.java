/*
 * Base for clickable text spans whose click action a subclass supplies through setListener; a
 * click with no listener does nothing.
 */
package com.norraVik.chatMsg.span;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norraVik.core.MainApp;

/**
 * 可定义点击回调函数的span基类
 */
public class BaseClickSpan extends ClickableSpan {

    MainApp app = null;
    private OnSpanClickListener listener = null;

    public BaseClickSpan(MainApp app) {
        super();
        this.app = app;
    }

    protected void setListener(OnSpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The widget is cast to TextView, and its highlight color is zeroed so the pressed span
        // shows no highlight before the listener runs.
        if (listener != null) {
            ((TextView) widget).setHighlightColor(0);
            listener.onSpanClick(widget);
        }
    }

}
