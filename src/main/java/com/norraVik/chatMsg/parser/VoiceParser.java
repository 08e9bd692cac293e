/*
 * Parses a GBK call segment of the form status_content into a CallMessage spanning the whole
 * decoded text. The status is recorded as msgData's call type, with sub type 1. The original text
 * becomes a call label followed by the content part.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.CallMessage;

import java.io.UnsupportedEncodingException;

class VoiceParser extends MsgHandlerBase
{

    /**
     * 解析通话消息
     * <p>
     *     将通话的文字内容与通知分开存储
     * <p>
     * <ul>
     *     <li>通话消息文字--GBK, 格式为 状态_内容</li>
     * </ul>
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseVoice( ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        String text = null;
        try {
            text = new String(currSeg.getPayload(), "GBK");
            text = text.substring(0, text.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The text before the first NUL is split on underscores with limit -1, so empty parts are
        // kept. For example, "3_hello" gives status 3 and content "hello", and "3_" gives empty
        // content.
        String[] arr = text.split("\0")[0].split("_", -1);
        int status = Integer.valueOf(arr[0]);
        String call = "";
        CallMessage callMessage = new CallMessage();
        callMessage.setStatus(status);
        callMessage.setOutgoing(chatMsg.isSend());
        // The range and appended text use the full decoded text, including any part after a NUL,
        // not just the status_content part.
        callMessage.setRange(startPos, startPos + text.length());
        msgData.addSegment(callMessage);
        msgData.setCallType(status);
        msgData.setSubType(1);
        appendText(text, msgData);
        // Statuses 0-15 get the voice-call label and 19-29 the video-call label. Any other status
        // leaves the label empty, so only the content is stored.
        if ( status >= 0 && status <= 15 ) {//语音通话
            call = "[语音通话]";
        }else if ( status >= 19 && status <= 29 ) {//视频通话
            call = "[视频通话]";
        }
        msgData.setOriginalText(call + arr[1]);
    }
}
