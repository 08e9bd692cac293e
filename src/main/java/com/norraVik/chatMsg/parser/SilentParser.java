package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.misc.Logger2;

class SilentParser {

    /**
     * 解析时不给予提示消息, 并将消息标记为撤回
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseSilently( ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        Logger2.debug("测试, 不提示消息解析");
        // Nothing is appended to msgData; the message is only flagged as not to be notified.
        chatMsg.setIsUnnotifyMsg(true);
    }


}
