/*
 * Message content of type 4 for a link. payload, kind, refId and flag are serialized in that
 * order. toText joins refId and payload with SEPARATOR and wraps them as a tag-5 message, and
 * splitFields splits such a joined string back into its two parts. The span is a
 * ColorClickableSpan picked by kind.
 */
package com.norraVik.chatMsg.content;

import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.span.ColorClickableSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.objects.BaseChatObject;

public class LinkMessage extends MessageContent {

    /**
     * splitFields splits at the first occurrence; since refId is an int, a payload that contains
     * this text still comes back whole.
     */
    private static String SEPARATOR = "()%^";

    private String payload = "";
    private int kind = 0;
    /**
     * -1 until setRefId parses a hash id or readFrom restores one.
     */
    private int refId = -1;
    private boolean flag = false;

    public LinkMessage() {
        super(4);
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setRefId(String refId) {
        this.refId = BaseChatObject.parseHashId(refId);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        buffer.writeString(payload);
        buffer.writeIntBigEndian(kind);
        buffer.writeIntBigEndian(refId);
        // Written as 1 or 0; readFrom treats only 1 as true.
        buffer.writeByte(flag ? (byte) 1 : (byte) 0);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        payload = buffer.readString();
        kind = buffer.readInt();
        refId = buffer.readInt();
        flag = (buffer.readByte() == 1);
    }


    public String toText() {
        return BasePacker.buildTaggedMsg(5, joinFields());
    }

    private String joinFields() {
        return refId + SEPARATOR + payload;
    }

    public static String[] splitFields(String sent) {
        // For "42()%^hi", idx is 2 and refIdPass is 6, giving {"42", "hi"}; with no separator idx
        // is -1 and substring throws.
        int idx = sent.indexOf(SEPARATOR);
        int refIdPass = idx + SEPARATOR.length();
        return new String[]{
                sent.substring(0, idx),
                sent.substring(refIdPass)
        };
    }

    @Override
    protected Object createSpan(MainApp app) {
        return new ColorClickableSpan(app, kind);
    }
}
