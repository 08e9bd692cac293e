/*
 * Turns taps on ClickableSpan text into span clicks and leaves all other touches to the
 * framework's Touch scrolling. A down over a span records the time. The matching up over a span
 * fires the span only when it comes within 500 ms of that down, so a long press does not click.
 */
package com.norraVik.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * ClickableSpan 的点击事件劫持方案
 */
public class ClickableSpanMovementMethod extends ArrowKeyMovementMethod {

    private static ClickableSpanMovementMethod instance = new ClickableSpanMovementMethod();
    /**
     * Static, so one press time is shared by every widget that uses the shared instance; an up on
     * one widget is timed against the last down on any of them.
     */
    private static long lastClickTime;

    public static MovementMethod getInstance()
    {
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a tap at x=120 with 20 px of left
            // padding and scrollX 0 gives layout x 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns the spans that cover the touched offset; only the first
            // of them is clicked.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {

                    if ((System.currentTimeMillis() - lastClickTime) < 500) {

                        links[0].onClick(widget);
                    }
                }
                else if (action == MotionEvent.ACTION_DOWN) {

                    lastClickTime = System.currentTimeMillis();
                }

                // Consuming both down and up over a span keeps Touch from scrolling or selecting
                // on them.
                return true;
            }
        }

        // Moves, cancels and touches outside any span go to Touch, which scrolls the text.
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
