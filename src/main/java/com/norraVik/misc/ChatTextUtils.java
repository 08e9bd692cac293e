/*
 * Helpers for chat message text: spotting call-notice messages by their fixed endings, wrapping
 * host links in marker text of the form link@!#12&rest#!@, and rewriting markers that begin with
 * @!#1& before display. wrapLinks builds its markers through buildLinkMarker. unwrapLinks scans
 * for start/end marker pairs and asks isCachedImageMarker, which checks the session's gif store.
 * createSendChatPM is separate: it fills a ProcessMsgPacket from one chat view item and the
 * current session key.
 */
package com.norraVik.misc;

import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.core.MainApp;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 关于消息内容的文本工具类
 */

public class ChatTextUtils
{
    public static boolean isCallNotice(String content)
    {
        // Null or empty content is never a notice; otherwise the text must end with one of the two
        // fixed phrases exactly, so trailing whitespace makes it false.
        return !TextUtils.isEmpty(content) && (content.endsWith("向您发起语音请求") || content.endsWith("发起了免费电话"));
    }
    
    // EMOJI MARK!!!
    // 为文本中的链接内容插入emoji标记ID
    // 不在文本开头的链接前先插入换行符
    public static String wrapLinks(String src)
    {
        // appendReplacement copies the text before each replaced link, including any links left
        // unreplaced, and appendTail adds what follows the last one.
        StringBuffer result = new StringBuffer();
        
        // 为每个链接分别插入emoji标记ID
        Pattern pattern
                = Pattern.compile("((http:)|(https:)|(ftp:)|(www\\.)|(ftp\\.)|(duoyiim\\.pro:))[a-z0-9A-Z_,\\.\\/:\\?=&\\-\\+#@%!\\$\\*,]*", Pattern.CASE_INSENSITIVE);

        // A match starts at one of the listed schemes or prefixes, in any case, and runs over
        // URL-like characters, so it stops at a space or a quote.
        Matcher matcher = pattern.matcher(src);
        // Counts replaced links; only while it is zero can a link at the very start of src go
        // without a leading newline.
        int offset = 0;
        while (matcher.find())
        {
            String matched = matcher.group();
            for (int i = 0; i < ServerUrls.HOST_URLS.length; ++i)
            {
                // Only links beginning with a ServerUrls.HOST_URLS entry are wrapped; other
                // matches stay as they are.
                if (matched.startsWith(ServerUrls.HOST_URLS[i]))
                {
                    // The host entry's length decides how much is cut from the marker's text part,
                    // and the emoji ID is always 12 here. For a match "H/p/q" where "H" is the
                    // host entry, the replacement is a newline plus "H/p/q@!#12&/p/q#!@".
                    String replacement = buildLinkMarker(offset, src, matched, ServerUrls.HOST_URLS[i].length(), 12);
                    // quoteReplacement keeps '$' and '\' in URLs from being read as group
                    // references.
                    matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
                    ++offset;
                }
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**  在链接后追加emoji标记, 标记内为去掉前缀后的链接文本 */
    private static String buildLinkMarker(int offset, String src, String matched, int defaultTextLen, int emojiID)
    {
        String prefix = "\n";
        // The newline is dropped only for the first replaced link, and only when src itself begins
        // with that link text.
        if (offset == 0 && src.startsWith(matched))
        {
            prefix = "";
            ++offset;
        }
        
        String emojiIDStr = String.valueOf(emojiID);
        String defaultText = matched.substring(defaultTextLen);
        
        String str = prefix + matched + "@!#" + emojiIDStr
                + "&" + defaultText + "#!@";
        
        return str;
    }

    public static String unwrapLinks(String src)
    {
        if (src.length() > 0)
        {
            // These are 5 and 3; offsets below advance by each length plus one.
            int emojiStartMarkerLen = "@!#1&".length();
            int emojiEMarkerLen = "#!@".length();
            int offsetS = 0;
            int offsetE = 0;
            int lastPos = 0;
            
            StringBuilder stringBuilder = new StringBuilder();
            while (true)
            {
                // Each pass finds the next start and end marker from the current offsets; once
                // either is gone, the rest from lastPos is copied after the loop.
                offsetS = src.indexOf("@!#1&", offsetS);
                offsetE = src.indexOf("#!@", offsetE);
                if (offsetS == -1 || offsetE == -1)
                {
                    break;
                }
                
                // An end marker before the start has no partner, so the end search resumes just
                // past the start marker.
                if (offsetE < offsetS)
                { // unexpected order: end marker before start marker, ignore it and move offsetE
                    offsetE = offsetS + emojiStartMarkerLen + 1;
                }
                else
                {
                    // A second start before the found end leaves the first start unpaired; the
                    // search moves to the start nearest before that end.
                    int offsetS2 = src.indexOf("@!#1&",
                            offsetS + emojiStartMarkerLen + 1);
                    if (offsetS2 != -1 && offsetS2 <= offsetE)
                    { // another start marker before the next end marker:
                        // move offsetS to it and continue
                        if (offsetS2 < offsetE)
                        {
                            offsetS = offsetS2;
                        }
                    }
                    else
                    {
                        // Plain text between the previous pair and this start is copied unchanged.
                        if (lastPos < offsetS)
                        {
                            stringBuilder.append(src.substring(lastPos, offsetS));
                        }
                        lastPos = offsetE + emojiEMarkerLen;
                        
                        String matched = src.substring(offsetS, lastPos);
                        
                        // For "@!#1&smile.png#!@", a cached gif gives "@!#1&smile.gif#!@";
                        // otherwise the text is kept, with U+202C inserted before its final @.
                        if (isCachedImageMarker(matched))
                        { // 如果是已缓存的小表情图片
                            stringBuilder.append(matched.replace("png", "gif"));
                        }
                        else
                        {
                            // 在结束标记中插入U+202C
                            stringBuilder.append(matched.replace("#!@", "#!\u202c@"));
                        }
                        offsetS = offsetS + emojiStartMarkerLen + 1;
                        offsetE = offsetE + emojiEMarkerLen + 1;
                    }
                }
                
                // Reaching the end of src returns at once, since there is no tail left to copy.
                if (lastPos != src.length())
                {
                    continue;
                }
                else
                {
                    return stringBuilder.toString();
                }
            }
            
            stringBuilder.append(src.substring(lastPos));
            return stringBuilder.toString();
        }
        else
        {
            return "";
        }
    }

    /**  是否是已缓存的小表情图片 */
    private static boolean isCachedImageMarker(String matched)
    {
        boolean isImageMarker = false;
        int offsetS = matched.indexOf("@!#1&");
        int offsetE = matched.indexOf("#!@");
        if (offsetS >= 0 && offsetE >= 0)
        {
            // The text between the markers is taken as a file name; png is swapped for gif, the
            // name is resolved by ServerUrls.getFaceDefaultPath and looked up in the session's gif
            // store.
            String defaultFileName = matched.substring(offsetS + "@!#1&".length(), offsetE);
            String gifFileName = defaultFileName.replace("png", "gif");
            String localFilePath = ServerUrls.getFaceDefaultPath(gifFileName);
            if (MainApp.getInstance().getSessionObjectMgr().getGif(localFilePath) != null)
            {
                isImageMarker = true;
            }

        }
        return isImageMarker;
    }
    
    public static ProcessMsgPacket createSendChatPM(BaseActivity activity, ChatMsgViewData chatViewData){

        // Stays null when chatViewData is null or there is no session key, so callers must check
        // for null.
        ProcessMsgPacket pmp = null;

        if (chatViewData != null) {

            String hashKey = activity.getMainApp().getChatMsgMgr().getSessionKey();
            if(TextUtils.isEmpty(hashKey))
            {
                Logger2.error("debugTest", "CCEditText,sendChatMsgPM,chat obj hashKey is null");
                return pmp;
            }

            pmp = ProcessMsgPacket.ofSubCmd9();

            // Slot 0's target is filled from the message time formatted as yyyy.MM.dd and passed
            // through ChatMsgCache.parseDigits.
            pmp.setGroupTarget(0, ChatMsgCache.parseDigits(TimeUtil.formatTime(chatViewData.getTime(),"yyyy.MM.dd")));
            pmp.copyFromChatViewData(0, chatViewData);

            pmp.setMsgHashkey(hashKey);

            // Exactly one message is packed, in slot 0, before the target count is reset.
            pmp.setGpMsgNum(1);
            pmp.resetTargetNum();
        }

        return pmp;
    }
}
