/*
 * Quote content that serializes a group id, index, count and text in that order and renders as a
 * BaseClickSpan; applySpan adds nothing beyond the base call. Only groupId and text have getters,
 * while index and count can only be set or read back from bytes.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class QuoteMsg extends MessageContent
{

    private int groupId;
    private int index;
    private int count;
    private String text;

    public QuoteMsg()
    {
        // Numbers start at zero and the text starts empty, so a quote with nothing set still
        // writes three ints and an empty string.
        super(16);
        this.groupId = 0;
        this.index = 0;
        this.count = 0;
        this.text = "";
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeIntBigEndian(this.groupId);
        buf.writeIntBigEndian(this.index);
        buf.writeIntBigEndian(this.count);
        // Text comes last, so any new field must be inserted at the same position in both writeTo
        // and readFrom to keep the layout aligned.
        buf.writeString(this.text);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.groupId = buf.readInt();
        this.index = buf.readInt();
        this.count = buf.readInt();
        this.text = buf.readString();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new BaseClickSpan(app);
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);
    }

    public int getGroupId()
    {
        return this.groupId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
