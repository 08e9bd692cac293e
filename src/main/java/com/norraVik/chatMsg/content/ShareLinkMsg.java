/*
 * Share link content: title, click type, name and value are serialized in that order, and the span
 * is a ColorClickableSpan keyed by the click type. getPayload joins name and value through
 * joinWithSeparator and wraps the result with BasePacker under tag 9.
 */
package com.norraVik.chatMsg.content;

import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.span.ColorClickableSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.objects.BaseChatObject;

/**
 * 类说明：聊天内容支持分享链接点击
 */


public class ShareLinkMsg extends MessageContent
{

    private String title;//分享标题
    private int clickType;//分享点击类型
    private String name;
    private String value;//分享点击链接
    private int linkStart;
    private int linkEnd;

    public int getLinkStart(){
        return this.linkStart;
    }

    public int getLinkEnd(){
        return this.linkEnd;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeString(this.title);
        buf.writeIntBigEndian(this.clickType);
        buf.writeString(this.name);
        buf.writeString(this.value);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.title = buf.readString();
        this.clickType = buf.readInt();
        this.name = buf.readString();
        this.value = buf.readString();
    }

    public String getPayload()
    {
        return BasePacker.buildTaggedMsg(9, joinWithSeparator(this.name, this.value));
    }

    private static String joinWithSeparator(String hashKey, String text)
    {
        // Either null input yields an empty string rather than a partial payload.
        if ((hashKey == null) || (text == null)) {
            return "";
        }
        int[] parts = BaseChatObject.parseHashKey(hashKey);
        // The name is parsed as a hash key, and its first two numbers lead the result; if
        // parseHashKey gives 3 and 7 and the value is "x", this returns "3#SEP#7#SEP#x".
        return parts[0] + "#SEP#" + parts[1] + "#SEP#" + text;
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new ColorClickableSpan(app, this.clickType);
    }

    protected ShareLinkMsg()
    {
        super(0);
    }
}
