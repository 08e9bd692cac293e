/*
 * Decodes a UTF-8 rich-text segment, replaces tabs with spaces and appends the text to msgData. It
 * also adds spans for the emoticons, flags and tips that TextAnalysisUtil finds in the text. Span
 * offsets are shifted by startPos so they index into the whole message text rather than the
 * segment alone.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.EmoticonMessage;
import com.norraVik.chatMsg.content.FlagSpanData;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.TipMessage;
import com.norraVik.misc.TextAnalysisUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class RichTextParser extends MsgHandlerBase
{

    /**
     * 解析富文本段
     * <p>
     * <ul>
     *     <li>富文本--utf8</li>
     * </ul>
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseRichText(ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        String text = null;
        try {
            text = new String(currSeg.getPayload(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A char-for-char replacement keeps the length, so offsets reported for the edited text
        // match what is appended.
        if (text.contains("\t")) {
            text = text.replace('\t', ' ');
        }

        // Spans are computed from startPos before the text is appended. The caller must pass the
        // current end of msgData's text as startPos for the ranges to point at this segment.
        msgData.addSegments(collectSegments(startPos, text, chatMsg.isSend()));
        appendText(text, msgData);
    }


    /**
     * 在文本范围内解析链接
     */
    private static ArrayList<MessageContent> collectSegments(final int startPos
            , final String allText, final boolean isSelf)
    {
        // Types are mapped as 26 to an emoticon, 20 to a flag span and 3 to a tip, and other types
        // are ignored. Emoticons carry no direction flag, while flags and tips take isSelf.
        // Example: a match at 4-9 with startPos 20 gets range 24-29. The list is filled from the
        // callback, so it is complete only if findLinksAndPhones calls back before returning.
        final ArrayList<MessageContent> lst = new ArrayList<MessageContent>();

        TextAnalysisUtil.findLinksAndPhones(allText, new TextAnalysisUtil.LinkCallback() {
            @Override
            public void onLinkFound(String link, int start, int end, int type)
            {
                switch (type) {
                    case 26: {
                        EmoticonMessage emoticonMessage = new EmoticonMessage();
                        emoticonMessage.setCode(link);
                        emoticonMessage.setRange(startPos + start, startPos + end);
                        lst.add(emoticonMessage);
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
                    case 3: {
                        TipMessage tipMessage = new TipMessage();
                        tipMessage.setText(link);
                        tipMessage.setOutgoing(isSelf);
                        tipMessage.setRange(startPos + start, startPos + end);
                        lst.add(tipMessage);
                        break;
                    }
                    default:
                        break;
                }
            }
        });


        return lst;
    }

}
