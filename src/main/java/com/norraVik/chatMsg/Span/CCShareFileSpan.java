/*
 * Foreground color span fixed to one hard-coded color, which is parsed from its hex string on each
 * construction.
 */
package com.norraVik.chatMsg.Span;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

public class CCShareFileSpan extends ForegroundColorSpan {
    public CCShareFileSpan() {
        super(Color.parseColor("#989b9d"));
    }
}
