package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.net.ReadBuffer;

/**
 * Handler that leaves msgData and the message unchanged for its segment.
 */
class EmptyParser extends MsgHandlerBase {
    private static ReadBuffer buffer = null;

    /**
     * 不做任何处理
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseEmpty(ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg) {

    }
}
