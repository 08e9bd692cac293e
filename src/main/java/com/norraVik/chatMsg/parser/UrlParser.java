/*
 * Decodes a GBK URL segment, drops its last character, replaces tabs with spaces and appends the
 * text to msgData. A TipMessage span is added for each web address that a regular expression
 * finds. The pattern is compiled on first use and kept in a static field for later calls.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.TipMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UrlParser extends MsgHandlerBase
{
    //URL有效字符，避免URL范围过大
    private static Pattern pattern = null;

    /**
     * 解析URL文本段
     * <p>
     * <ul>
     *     <li>url链接文字--GBK</li>
     * </ul>
     *
     * @param currSeg   当前的字节段
     * @param msgData   Message的信息
     * @param startPos  当前所解析的文字的起始位置
     * @param chatMsg   消息结构
     */
    public static void parseUrl( ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg)
    {
        String text = null;
        try {
            text = new String(currSeg.getPayload(), "GBK");
            //去掉末尾的一个字符
            if(text.length() > 1) {
                text = text.substring(0, text.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (text.contains("\t")) {
            text = text.replace('\t', ' ');
        }

        // findUrls returns null rather than an empty list when nothing matches, so addSegments
        // receives null for text without addresses.
        msgData.addSegments(findUrls(startPos, text, chatMsg.isSend()));
        appendText(text, msgData);

    }

    private static ArrayList<MessageContent> findUrls(int startPos, String text, boolean isSelf)
    {
        ArrayList<MessageContent> lst = null;

        if (pattern == null) {
            pattern = Pattern.compile("(http[s]?:\\/\\/([a-z0-9A-Z_:]+[\\.\\:]?)+[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)|((W|w){3}\\.[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)",
                    Pattern.CASE_INSENSITIVE);
        }

        Matcher matcher = pattern.matcher(text);

        int start, end;
        while (matcher.find()) {

            if (lst == null) {
                lst = new ArrayList<MessageContent>();
            }

            TipMessage tipMessage = new TipMessage();
            tipMessage.setText(matcher.group());
            tipMessage.setOutgoing(isSelf);

            start = matcher.start();
            end = matcher.end();
            // Matcher offsets are relative to text, so startPos is added: a match at 4-13 with
            // startPos 10 becomes 14-23.
            tipMessage.setRange(start + startPos, end + startPos);

            lst.add(tipMessage);
        }
        //结束匹配

        return lst;
    }
}
