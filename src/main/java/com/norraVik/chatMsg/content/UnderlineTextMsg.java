/*
 * Underlined link content: text, url, an enabled flag and a level are serialized in that order.
 * Rendering applies a SpecialUrlSpan built from url and level, then an UnderlineSpan over the same
 * range.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.norraVik.chatMsg.span.SpecialUrlSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class UnderlineTextMsg extends MessageContent
{

    private String text;
    private String url;
    private boolean enabled;
    /**
     * Not set by the constructor, so it stays 0 until setLevel or readFrom assigns it.
     */
    private int level;

    public UnderlineTextMsg()
    {
        super(12);
        this.text = "";
        this.url = "";
        this.enabled = false;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeString(this.text);
        buf.writeString(this.url);
        // The flag goes out as byte 1 or 0, and readFrom treats only 1 as true, so any other byte
        // reads as false.
        buf.writeByte((byte) (this.enabled ? 1 : 0));
        buf.writeIntBigEndian(this.level);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.text = buf.readString();
        this.url = buf.readString();
        this.enabled = (buf.readByte() == 1);
        this.level = buf.readInt();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new SpecialUrlSpan(app, this.url, this.level);
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);

        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the underline does not grow when text is
        // inserted at either end.
        text.setSpan(new UnderlineSpan(), getStart(), getEnd(), 33);
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }
}
