/*
 * Foreground color span fixed to one color parsed from a hex string.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

public class GreyForegroundSpan extends ForegroundColorSpan
{
    public GreyForegroundSpan()
    {
        super(Color.parseColor("#989b9d"));
    }
}
