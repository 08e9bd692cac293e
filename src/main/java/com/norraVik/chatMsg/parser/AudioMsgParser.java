/*
 * Turns a voice-message byte segment into display data. The payload is decoded as GBK, and the
 * part before the first NUL becomes the voice file path. A VoiceMessage and a loading-hint
 * NameSpanData are then added to msgData. The whole decoded text and the hint are appended to the
 * message text, with the hint before the voice span for sent messages and after it for received
 * ones. isAudioExist reads the path back from msgData, so setAudioText must run before it is
 * called.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.NameSpanData;
import com.norraVik.chatMsg.content.VoiceMessage;
import com.norraVik.core.FileManager;
import com.norraVik.misc.Logger2;

import java.io.UnsupportedEncodingException;

class AudioMsgParser extends MsgHandlerBase
{
    /**
     * 解析语音消息段
     * <p>
     * <ul>
     *     <li>语音文件路径: GBK, 以 \0 结尾</li>
     * </ul>
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseAudio( ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        String text = null;
        try {
            text = new String(currSeg.getPayload(), "GBK");
            text = text.substring(0, text.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Splitting on NUL keeps only the text before the first terminator, e.g. "a.amr" followed
        // by NULs gives "a.amr". The full decoded text, terminators included, is still appended
        // below, so the voice span length uses text.length(), not path.length().
        String path = text.split("\0")[0];

        //添加语音消息段
        VoiceMessage voiceMessage = new VoiceMessage();
        voiceMessage.setOutgoing(chatMsg.isSend());
        voiceMessage.setPath(path);
        voiceMessage.setDuration(chatMsg.getErrorCode());
        msgData.addSegment(voiceMessage);
        msgData.setAudioText(path);


        //添加加载中的消息段记录
        String loadingMsg = "";
        Logger2.debug("AmrSegParse parse fp=" + chatMsg.getFingerprint() + ", isAudioExist=" + isAudioExist(msgData, chatMsg));
        // When the file already exists on disk the hint stays empty, so its span and appended text
        // have zero length.
        if(!isAudioExist(msgData, chatMsg))
        {
            loadingMsg = "loading…";
        }

        NameSpanData nameSpanData = new NameSpanData();
        nameSpanData.setIndex(0xFF888888);
        nameSpanData.setName(loadingMsg);
        nameSpanData.setCount(14);

        //添加加载中的消息段
        msgData.addSegment(nameSpanData);

        //按发送方向决定加载提示与语音段的先后顺序
        if(chatMsg.isSend()) {
            // Sent case with startPos 10: the 8-char "loading…" hint spans 10-18 and the voice
            // span starts at 18. With an existing file the hint is empty and the voice span starts
            // at 10.
            nameSpanData.setRange(startPos, startPos + loadingMsg.length());
            appendText(loadingMsg, msgData);
            voiceMessage.setRange(startPos + loadingMsg.length(), startPos + loadingMsg.length() + text.length());
            appendText(text, msgData);
        }
        else {
            voiceMessage.setRange(startPos, startPos + text.length());
            appendText(text, msgData);
            nameSpanData.setRange(startPos + text.length(), startPos + text.length() + loadingMsg.length());
            appendText(loadingMsg, msgData);
        }
    }

    private static boolean isAudioExist(MsgData msgData, ChatMsg chatMsg)
    {
        // The full path is the file manager's "U_AUD" directory followed directly by the stored
        // audio path; a missing or empty file counts as absent.
        String fullPath = chatMsg.getCoService().getFileManager().getPath("U_AUD");
        fullPath += msgData.getAudioText();
        return FileManager.isFileNonEmpty(fullPath);
    }

}
