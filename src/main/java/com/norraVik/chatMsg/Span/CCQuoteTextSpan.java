/*
 * Foreground color span with a fixed color of 0, constructible only by subclasses or classes in
 * this package.
 */
package com.norraVik.chatMsg.Span;

import android.text.style.ForegroundColorSpan;

public class CCQuoteTextSpan extends ForegroundColorSpan {
    protected CCQuoteTextSpan() {
        super(0);
    }
}
