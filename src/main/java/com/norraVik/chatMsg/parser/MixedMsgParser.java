/*
 * Walks a list of byte segments in order and builds msgData from two kinds. Type 18 segments are
 * UTF-8 text scanned for tips, flags and emoticons, and type 0x64 segments carry a GBK voice path
 * stored as an AudioMsg. Each text segment starts at the current length of msgData's text, so its
 * spans follow whatever earlier segments appended. Voice segments append no text and do not shift
 * later positions. Segments of any other type are skipped.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.AudioMsg;
import com.norraVik.chatMsg.content.EmoticonMessage;
import com.norraVik.chatMsg.content.FlagSpanData;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.TipMessage;
import com.norraVik.misc.TextAnalysisUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class MixedMsgParser extends MsgHandlerBase
{

    /**
     * 依次处理各个字节段: 类型18为UTF8文本, 类型100为GBK语音段
     * @param list  字节段列表
     * @param msgData   Message的信息
     * @param chatMsg   消息结构
     */
    public static void parseList(ArrayList<ByteSegment> list, MsgData msgData, ChatMsg chatMsg) {
        for (int i = 0; i < list.size(); i++) {

            ByteSegment currSeg = list.get(i);
            if(currSeg.getType() == 18) {
                // startPos is read fresh for every text segment, e.g. after a 5-char text segment
                // the next one's spans start at 5.
                parseUtf8Text(list.get(i), msgData, msgData.getText().length(), chatMsg);
            } else if (currSeg.getType() == 0x64) {
                parseGbkSegment(list.get(i), msgData, chatMsg);
            }
        }
    }

    /**
     * 处理文本段
     * <p>
     * <ul>
     *     <li>消息段文字--UTF8, text</li>
     * </ul>
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    private static void parseUtf8Text(ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        String text = null;
        try {
            text = new String(currSeg.getPayload(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Tabs become single spaces; the length is unchanged, so offsets found in the edited text
        // still line up with the appended text.
        if (text.contains("\t")) {
            text = text.replace('\t', ' ');
        }

        msgData.addSegments(collectRichElements(startPos, text, chatMsg.isSend()));
        appendText(text, msgData);
        // setOriginalText receives only this segment's text, and quoting is switched off after
        // each text segment.
        msgData.setQuoting(false);
        msgData.setOriginalText(text);


    }

    /**
     * Collects spans reported by TextAnalysisUtil: type 3 becomes a TipMessage, 20 a FlagSpanData
     * and 26 an EmoticonMessage, and any other type is dropped. Callback offsets are relative to
     * text and are shifted by startPos, so a match at 2-7 in a segment starting at 10 gets range
     * 12-17. The list is filled inside the callback, so the result is complete only if
     * findLinksAndPhones reports its matches before returning.
     */
    private static ArrayList<MessageContent> collectRichElements(final int startPos, final String text, final boolean isSelf)
    {
        final ArrayList<MessageContent> lst = new ArrayList<MessageContent>();

        TextAnalysisUtil.findLinksAndPhones(text, new TextAnalysisUtil.LinkCallback() {
            @Override
            public void onLinkFound(String link, int start, int end, int type)
            {
                switch (type) {
                    case 3: {
                        TipMessage tipMessage = new TipMessage();
                        tipMessage.setText(link);
                        tipMessage.setOutgoing(isSelf);
                        tipMessage.setRange(startPos + start, startPos + end);
                        lst.add(tipMessage);
                        break;
                    }
                    case 20: {
                        FlagSpanData flagSpanData = new FlagSpanData();
                        flagSpanData.setText(link);
                        flagSpanData.setOutgoing(isSelf);
                        flagSpanData.setRange(startPos + start, startPos + end);
                        lst.add(flagSpanData);
                        break;
                    }
                    case 26: {
                        EmoticonMessage emoticonMessage = new EmoticonMessage();
                        emoticonMessage.setCode(link);
                        emoticonMessage.setRange(startPos + start, startPos + end);
                        lst.add(emoticonMessage);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        return lst;
    }

    /**
     * 处理GBK语音段, 记录语音文件路径
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param chatMsg   消息结构
     */
    private static void parseGbkSegment(ByteSegment currSeg, MsgData msgData, ChatMsg chatMsg) {
        String text = null;
        try {
            text = new String(currSeg.getPayload(), "GBK");
            text = text.substring(0, text.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only the text before the first NUL is kept as the path. No range is set and no text is
        // appended, unlike text segments.
        String path = text.split("\0")[0];
        AudioMsg audioMsg = new AudioMsg();
        audioMsg.setOutgoing(chatMsg.isSend());
        audioMsg.setText(path);
        audioMsg.setVoice(chatMsg.getErrorCode());
        msgData.addSegment(audioMsg);
        msgData.setAudioText(path);
        msgData.setMirrorAudio(true);

    }
}
