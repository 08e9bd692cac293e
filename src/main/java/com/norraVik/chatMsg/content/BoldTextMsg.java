/*
 * Bold text content: it serializes one ARGB color int and renders with a StyleSpan of style 1,
 * which is Typeface.BOLD.
 */
package com.norraVik.chatMsg.content;

import android.text.style.StyleSpan;

import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class BoldTextMsg extends MessageContent
{

    private int color;

    public BoldTextMsg()
    {
        super(13);
        this.color = 0xFF00FF00;
    }

    public BoldTextMsg(int color)
    {
        super(13);
        this.color = color;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        // The color is the only field on the wire, so writeTo and readFrom must stay a matching
        // pair of exactly one int.
        buf.writeIntBigEndian(this.color);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.color = buf.readInt();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new StyleSpan(1);
    }
}
