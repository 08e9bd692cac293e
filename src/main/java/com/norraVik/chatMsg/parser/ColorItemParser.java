/*
 * Decodes a list of user-linked text items from a segment and turns each into a LinkMessage. Its
 * kind value depends on whether the item's uid is the current user or specialUserType, and on the
 * message direction. Items are laid out back to back from startPos, each is appended to the text,
 * and each uid is also recorded in msgData. One static ReadBuffer is reused, so every call resets
 * its data and calls must not overlap.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.LinkMessage;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objects.BaseChatObject;

public class ColorItemParser extends MsgHandlerBase
{

    /**
     * otherColor and selfColor hold the same value, so highlighted items look alike in both
     * directions.
     */
    private static int otherColor = 0xFF339900;
    private static int selfColor = 0xFF339900;
    public static  int defaultColor     = 0xFF000000;
    private static  int defaultSelfColor = 0xFF000000;
    public static int specialUserType  = 5;
    private static ReadBuffer readBuffer = null;
    /**
     * 解析颜色文本
     * <p>
     * <ul>
     *     <li>一个字节, 之后为项数</li>
     *     <li>每项: 一个整数, uid, 文本内容</li>
     * </ul>
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseColorItems( ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        if(readBuffer == null) {
            readBuffer = new ReadBuffer(null);
        }
        readBuffer.setData(currSeg.getPayload());
        // The leading byte is skipped; the item count follows as a little-endian short.
        readBuffer.readByte();
        int sum = readBuffer.readShortLE();
        int uid   = 0;
        String text = "";
        int currentUserId = chatMsg.getCoService().getMsgKeyHolder().userId;
        for(int i = 0; i < sum; i++){
            // The first int of each item is read only to advance the buffer; only uid and text are
            // kept.
            readBuffer.readIntLE();
            uid  = readBuffer.readIntLE();
            text = readBuffer.readUtf8StringWithWidth(false);
            LinkMessage linkMessage = new LinkMessage();
            linkMessage.setPayload(text);

            // Both branches set the same refId and differ only in kind. For example, a received
            // message whose item uid equals the current user's id gets otherColor, and any other
            // uid gets defaultColor.
            if(uid == currentUserId || uid == specialUserType){
                linkMessage.setRefId(BaseChatObject.makeHashKey(0,uid));
                if(chatMsg.isSend()){
                    linkMessage.setKind(selfColor);
                }else {
                    linkMessage.setKind(otherColor);
                }
            }else{
                linkMessage.setRefId(BaseChatObject.makeHashKey(0,uid));
                if(chatMsg.isSend()){
                    linkMessage.setKind(defaultSelfColor);
                }else{
                    linkMessage.setKind(defaultColor);
                }
            }
            linkMessage.setRange(startPos, startPos + text.length());
            msgData.addSegment(linkMessage);
            msgData.addInt(uid);
            // startPos advances by each item's length so spans stay contiguous: items "ab" and
            // "cde" starting at 0 get ranges 0-2 and 2-5.
            startPos += text.length();
            appendText(text, msgData);
        }
    }

}
