/*
 * Paragraph spacing content: a color and six spacing ints go on the wire as seven ints in a fixed
 * order, and rendering draws a QuoteBarSpan in that color. applySpan then shrinks the first two
 * and last two characters of the range to 4 pixels. The range is therefore expected to begin with
 * an ideographic space and a newline, and to end with a newline and an ideographic space.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.norraVik.chatMsg.span.QuoteBarSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class ParagraphSpacingMsg extends MessageContent
{

    private int color;
    private int topSpacing;
    private int leftSpacing;
    private int rightSpacing;
    private int bottomSpacing;
    /**
     * Carried on the wire after the four spacings but with no setter or getter here, so a new
     * instance writes zero for it.
     */
    private int extraFirst;
    private int extraSecond;
    /**
     * Both lengths are 2 (U+3000 ideographic space plus a newline), so the two markers together
     * take four characters.
     */
    private static final int PREFIX_LENGTH = "\u3000\n".length();
    private static final int SUFFIX_LENGTH = "\n\u3000".length();

    public ParagraphSpacingMsg()
    {
        super(17);
        this.color = 0xFF00FF00;
        this.topSpacing = 0;
        this.leftSpacing = 0;
        this.rightSpacing = 0;
        this.bottomSpacing = 0;
        this.extraFirst = 0;
        this.extraSecond = 0;
    }

    public void setColor(int argb)
    {
        this.color = argb;
    }

    public void setTopSpacing(int top)
    {
        this.topSpacing = top;
    }

    public void setLeftSpacing(int left)
    {
        this.leftSpacing = left;
    }

    public void setRightBottomSpacing(int right, int bottom)
    {
        this.rightSpacing = right;
        this.bottomSpacing = bottom;
    }

    public int getTopSpacing()
    {
        return this.topSpacing;
    }

    public int getLeftSpacing()
    {
        return this.leftSpacing;
    }

    public int getRightSpacing()
    {
        return this.rightSpacing;
    }

    public int getBottomSpacing()
    {
        return this.bottomSpacing;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeIntBigEndian(this.color);
        buf.writeIntBigEndian(this.topSpacing);
        buf.writeIntBigEndian(this.leftSpacing);
        buf.writeIntBigEndian(this.rightSpacing);
        buf.writeIntBigEndian(this.bottomSpacing);
        buf.writeIntBigEndian(this.extraFirst);
        buf.writeIntBigEndian(this.extraSecond);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.color = buf.readInt();
        this.topSpacing = buf.readInt();
        this.leftSpacing = buf.readInt();
        this.rightSpacing = buf.readInt();
        this.bottomSpacing = buf.readInt();
        this.extraFirst = buf.readInt();
        this.extraSecond = buf.readInt();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new QuoteBarSpan(app, this.color);
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);

        // Example: for a range of 10 to 30 the prefix span covers 10 to 12 and the suffix span 28
        // to 30. A range shorter than four characters makes the two spans overlap. A range that
        // runs past the text makes setSpan throw, and nothing here catches it.
        text.setSpan(new AbsoluteSizeSpan(4), getStart(), getStart() + PREFIX_LENGTH, 33);

        text.setSpan(new AbsoluteSizeSpan(4), getEnd() - SUFFIX_LENGTH, getEnd(), 33);
    }
}
