/*
 * Message content of type 3 for a tip text. Unlike the base class, it keeps its own outgoing flag
 * and serializes it after the text, so the direction survives a round trip. The span is a
 * WebUrlSpan built from the text and that direction.
 */
package com.norraVik.chatMsg.content;

import com.norraVik.chatMsg.span.WebUrlSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class TipMessage extends MessageContent {

    private String text = "";
    /**
     * Both accessors are overridden, so the base outgoing field is never set through them.
     */
    private boolean outgoing2 = false;

    public TipMessage() {
        super(3);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isOutgoing() {
        return outgoing2;
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        this.outgoing2 = outgoing;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        buffer.writeString(text);
        // The direction follows the text as a 1/0 byte; readFrom reads in the same order.
        buffer.writeByte((byte) (outgoing2 ? 1 : 0));
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        text = buffer.readString();
        outgoing2 = buffer.readByte() == 1;
    }

    @Override
    protected Object createSpan(MainApp app) {
        return new WebUrlSpan(app, text, isOutgoing());
    }
}
