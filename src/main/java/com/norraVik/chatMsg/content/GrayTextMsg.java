/*
 * Gray text content with title, subtitle and detail strings serialized in that order. applySpan
 * first lets the base apply its span, then overlays a fixed #969696 foreground color on the same
 * start-to-end range.
 */
package com.norraVik.chatMsg.content;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.norraVik.chatMsg.span.GreyForegroundSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class GrayTextMsg extends MessageContent
{
    private String title;
    private String subtitle;
    private String detail;

    public GrayTextMsg()
    {
        super(10);
        // All three strings start empty rather than null, so writeTo has a value for each even
        // when only setTitle has been called.
        this.title = "";
        this.subtitle = "";
        this.detail = "";
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeString(this.title);
        buf.writeString(this.subtitle);
        buf.writeString(this.detail);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.title = buf.readString();
        this.subtitle = buf.readString();
        this.detail = buf.readString();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new GreyForegroundSpan();
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);
        try {
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the
            // range does not take the gray color.
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#969696")), getStart(), getEnd(), 33);
        } catch (IndexOutOfBoundsException e) {
            // range does not fit this text; skip, as the base call does
        }
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
