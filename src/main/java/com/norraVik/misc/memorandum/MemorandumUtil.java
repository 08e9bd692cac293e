/*
 * Turns a memo's plain text into a packed string: visible card placeholders and a reference marker
 * are replaced with encoded tags, and the spaces after tags in drafts are tidied. Both pack entry
 * points walk the message contents in order and pass each card to a type-specific builder. The
 * builder hands its tag to makeSettle, which splices it into the text, and each step returns a new
 * string for the next step to work on. packMemoCopyText builds tags through TagManager and also
 * replaces references. packMemoCopyTextByApp takes its tag builders from the app's message parser.
 * The regex methods share the static pattern field.
 */
package com.norraVik.misc.memorandum;

import com.norraVik.chatMsg.ImageTagHandler;
import com.norraVik.chatMsg.content.ActionSpanData;
import com.norraVik.chatMsg.content.CardMessage;
import com.norraVik.chatMsg.content.CardSpanData;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.ParagraphSpacingMsg;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemorandumUtil {
    /**
     * Each regex method compiles into this field before using it, so a value left from an earlier
     * call is never read.
     */
    private static Pattern pattern = null;

    /**
     * Returns the text unchanged when msgContent is null. Card types 7, 19 and 22 are packed, and
     * every other type except 17 is ignored. Type 17 replaces a reference only when its top
     * spacing differs from the last one replaced. The tracker starts at 0, so a spacing of 0, or a
     * repeat of the previous value, is skipped.
     */
    public static String packMemoCopyText(String hashKey, String result, Iterator<MessageContent> msgContent) {
        String log = "CCMemorandumUtil, packMemoCopySt, hashKey= " + hashKey + ", text= " + result;
        int referenceSpacing = 0;
        if (msgContent != null) {
            while (msgContent.hasNext()) {
                MessageContent messageContent = msgContent.next();
                int type = messageContent.getType();
                log += ", type= " + type;
                switch (type) {
                    case 7:
                        result = packFragment(messageContent, 7, hashKey, result);
                        break;
                    case 19:
                        result = packFragment(messageContent, 19, hashKey, result);
                        break;
                    case 22:
                        result = packFragment(messageContent, 22, hashKey, result);
                        break;
                    case 17:
                        ParagraphSpacingMsg paragraphSpacingMsg = (ParagraphSpacingMsg) messageContent;
                        int spacing = paragraphSpacingMsg.getTopSpacing();
                        if (spacing != referenceSpacing) { // 与上一个不同时才替换引用
                            result = replaceReference(paragraphSpacingMsg, result, spacing);
                            referenceSpacing = spacing;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        log += ", text= " + result;
        Logger2.wtf("richEditText", log);
        return result;
    }

    /**
     * Each case builds a fragment that opens with a key, a tab and a fixed separator character,
     * then lists a key and the card's fields one per line. The fragment is encoded with tag kind
     * 0, 4 or 5. makeSettle then swaps it in for a placeholder whose length is the span's end
     * minus start.
     */
    private static String packFragment(MessageContent messageContent, int type, String hashKey, String result) {
        String log = "CCMemorandumUtil, makePackedFragment, type= " + type + ", hashKey= " + hashKey;

        switch (type) {
            case 7: // 个人名片
                CardSpanData cardInfo = (CardSpanData) messageContent;
                // Personal cards use makeHashKey(0, spanId) as the key and write it on both sides
                // of the separator.
                String cid = "" + BaseChatObject.makeHashKey(0, cardInfo.getSpanId());
                String tmpFragment = cid + "\t\u202c" + cid + "\n" + cardInfo.getSpanId() + "\n" + cardInfo.getGroupId() + "\n" + cardInfo.getTitle() + "\n" +
                        cardInfo.getText() + "\n" + cardInfo.isClickable() + "\n" + cardInfo.getImageUrl() + "\n" + cardInfo.getThumbUrl() + "\n" + cardInfo.getExtra() + "\n" +
                        cardInfo.getLink() + "\n" + cardInfo.getLevel();
                log += ", tmpFragment= " + tmpFragment;
                String packFragment = TagManager.encodeTag(0, tmpFragment);
                log += ", packFragment= " + packFragment;
                result = makeSettle(type, result, cardInfo.getEnd() - cardInfo.getStart(), cardInfo.getText(), packFragment);
                break;
            case 19: // 群名片
                ActionSpanData groupCardSpanData = (ActionSpanData) messageContent;
                // Group cards pass type2 as text to makeSettle, which compares it with the id
                // inside the placeholder's parentheses.
                cid = "" + BaseChatObject.makeHashKey(4, groupCardSpanData.getType2());
                tmpFragment = cid + "\t\u202c" + hashKey + "\n" + groupCardSpanData.getType2() + "\n" + groupCardSpanData.getText()+ "\n" + groupCardSpanData.getLink();
                log += ", tmpFragment= " + tmpFragment;
                packFragment = TagManager.encodeTag(4, tmpFragment);
                log += ", packFragment= " + packFragment;
                result = makeSettle(type, result, groupCardSpanData.getEnd() - groupCardSpanData.getStart(), "" + groupCardSpanData.getType2(), packFragment);
                break;
            case 22: // 客户名片
                CardMessage customerCardMessage = (CardMessage) messageContent;
                // 客户名片
                cid = "" + hashKey;
                tmpFragment = cid + "\t\u202c" + hashKey + "\n" + customerCardMessage.getCid() + "\n" + customerCardMessage.getName() + "\n" +
                        customerCardMessage.getCompany() + "\n" + customerCardMessage.getPost() + "\n" + customerCardMessage.getPhone() + "\n" +
                        customerCardMessage.getHeadHint();
                log += ", tmpFragment= " + tmpFragment;
                packFragment = TagManager.encodeTag(5, tmpFragment);
                log += ", packFragment= " + packFragment;
                result = makeSettle(type, result, customerCardMessage.getEnd() - customerCardMessage.getStart(), customerCardMessage.getCid(), packFragment);
                break;
            default:
                break;
        }
        log += ", text= " + result;
        Logger2.wtf("richEditText", log);
        return result;
    }

    /**
     * 将文本中的"引用:"部分替换为打包后的引用标签
     */
    private static String replaceReference(ParagraphSpacingMsg paragraphSpacingMsg, String result, int spacing) {
        int refereLen = paragraphSpacingMsg.getEnd() - paragraphSpacingMsg.getStart();
        // The spacing value becomes the payload of a kind-19 tagged message.
        String pattern = BasePacker.buildTaggedMsg(19, String.valueOf(spacing));
        // Only the first occurrence of the marker is replaced. The removed stretch is the span
        // length plus 16 characters, and if that runs past the end, everything from the marker
        // onward is dropped. For example, with the marker at 10, a span length of 30 and a text
        // length of 50, 10+30+16=56 is greater than 50, so the text becomes its first 10
        // characters plus the tag.
        int refCharPos = result.indexOf("\u5f15\u7528:");
        if (refCharPos >= 0) {
            if (refCharPos + refereLen + 16 > result.length()) {
                // 引用消息位于消息末尾
                result = result.substring(0, refCharPos) + pattern;
            } else {
                // 引用消息位于消息中间
                result = result.substring(0, refCharPos) + pattern + result.substring(refCharPos + refereLen + 16 );
            }
        }
        return result;
    }

    /**
     * 通过app中的标签处理器打包文本中的名片
     */
    public static String packMemoCopyTextByApp(MainApp chatActivity, String hashKey, String result, Iterator<MessageContent> msgContent) {
        String log = "CCMemorandumUtil, packMemoCopySt, hashKey= " + hashKey + ", text= " + result;
        if (msgContent != null) {
            while (msgContent.hasNext()) {
                MessageContent messageContent = msgContent.next();
                int type = messageContent.getType();
                log += ", type= " + type;
                switch (type) {
                    case 7:
                        result = packFragmentByApp(chatActivity, messageContent, 7, hashKey, result);
                        break;
                    case 19:
                        result = packFragmentByApp(chatActivity,messageContent, 19, hashKey, result);
                        break;
                    case 22:
                        result = packFragmentByApp(chatActivity,messageContent, 22, hashKey, result);
                        break;
                    default:
                        break;
                }
            }
        }
        log += ", text= " + result;
        Logger2.wtf("richEditText", log);
        return result;
    }

    /**
     * message content->包装字符串->替换到text中
     */
    private static String packFragmentByApp(MainApp chatActivity, MessageContent messageContent, int type, String hashKey, String result) {
        // Stays null only for unknown types, and those never reach makeSettle.
        String packFragment = null;
        switch (type) {
            case 7: // 个人名片
                CardSpanData cardInfo = (CardSpanData) messageContent;
                packFragment = chatActivity.getChatMsgMgr().getMessageParser().getBusinessCards().buildTag(hashKey, cardInfo.getSpanId(), cardInfo.getGroupId(), cardInfo.getTitle(),
                        cardInfo.getText(), cardInfo.isClickable(), cardInfo.getImageUrl(), cardInfo.getThumbUrl(), cardInfo.getExtra(), cardInfo.getLink(),
                        cardInfo.getLevel());
                result = makeSettle(type, result, cardInfo.getEnd() - cardInfo.getStart(), cardInfo.getText(), packFragment);
                break;
            case 19: // 群名片
                ActionSpanData groupCardSpanData = (ActionSpanData) messageContent;
                String cid = "" + groupCardSpanData.getType2();
                packFragment = chatActivity.getChatMsgMgr().getMessageParser().getGroupCardTags().buildTag(hashKey, groupCardSpanData.getType2(), groupCardSpanData.getText(), groupCardSpanData.getLink());
                result = makeSettle(type, result, groupCardSpanData.getEnd() - groupCardSpanData.getStart(), cid, packFragment);
                break;
            case 22: // 客户名片
                CardMessage customerCardMessage = (CardMessage) messageContent;
                packFragment = chatActivity.getChatMsgMgr().getMessageParser().getNameCardTags().buildTag(hashKey, customerCardMessage.getCid(), customerCardMessage.getName(),
                        customerCardMessage.getCompany(), customerCardMessage.getPost(), customerCardMessage.getPhone(), customerCardMessage.getHeadHint());
                result = makeSettle(type, result, customerCardMessage.getEnd() - customerCardMessage.getStart(), customerCardMessage.getCid(), packFragment);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 最后只替换了:第一次在text中找到的一个名片：
     * 即如果有两个一样的，也不会都替换掉
     */
    private static String makeSettle(int type, String result, int standLen, String cid, String packFragment) {
        String wrap = null;
        int pattern = -1;
        if (type == 7) {
            // 个人名片
            wrap = "[\u540d\u7247]";
        } else if (type == 19) {
            // 群名片
            wrap = "[\u7fa4\u540d\u7247]";
        } else if (type == 22) {
            // 客户名片
            wrap = "[\u5ba2\u6237\u540d\u7247]";
        }

        if (wrap != null) {
            pattern = result.indexOf(wrap);
        }
        if (pattern >= 0 && pattern + standLen <= result.length()) {
            String reg = result.substring(pattern, pattern + standLen);
            int start = reg.indexOf("(");
            int end = reg.indexOf(")");
            if (end > 0) {
                if (cid.equals(reg.substring(start + 1, end))) {
                    result = result.substring(0, pattern) + packFragment
                            + result.substring(pattern + standLen);
                }
            } else if (type == 22) {
                // 客户名片-其他人已删除
                result = result.substring(0, pattern) + packFragment
                        + result.substring(pattern + standLen);
            }
        }
        return result;
    }

    // 将图片标签替换为app中的图片标签
    public static String replaceImagePlaceholders(MainApp app, String hashKey, String toDraft) {
        String toReplace = toDraft;
        ImageTagHandler tagHandler = app.getChatMsgMgr().getMessageParser().getTextTags();
        pattern = Pattern.compile("@!#[2]&[\\w\\$\\#\\=\\-]+#!@");
        Matcher matcher = pattern.matcher(toDraft);
        int prefixLength = 5;
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            String tag = matcher.group();
            // For example, '@!#2&abc#!@' yields the name 'abc' and a tag built for 'abc.jpg'.
            String name = tag.substring(prefixLength, tag.indexOf("#!@"));
            String toTag = tagHandler.buildTag(hashKey, name + ".jpg");
            toDraft = toReplace.substring(0, startIndex) + toTag
                    + toReplace.substring(endIndex);
            toReplace = toDraft;
            // The matcher is rebuilt on the new string because positions found in the old string
            // no longer line up after a splice.
            matcher = pattern.matcher(toReplace);
        }
        return toDraft;
    }

    /**
     * 去掉@!#1&...#!@标签后面的空格（位于原文末尾的除外）
     */
    public static String stripSimpleTags(String toDraft) {
        String toReplace = toDraft;
        pattern = Pattern.compile("@!#1&([\\w\\$\\#\\=\\.\\-]+?)#!@ ");
        Matcher matcher = pattern.matcher(toReplace);
        int replaceEndIndex = 0;
        int originalNum = toReplace.length();
        while (matcher.find()) {
            replaceEndIndex = matcher.end();
            // originalNum holds the current length, so this test picks out a match whose space is
            // the final character. Such a match is left alone and the same matcher searches on.
            if (replaceEndIndex != originalNum) {
                toDraft = toReplace.substring(0, replaceEndIndex - 1)
                        + toReplace.substring(replaceEndIndex);
                toReplace = toDraft;
                originalNum = toReplace.length();
                // Each removal shortens the text by one, so the scan restarts from the beginning
                // on the new string.
                matcher = pattern.matcher(toReplace);
            }
        }
        return toDraft;
    }

    /**
     * 去掉@!#12&0&...#!@标签后面的空格（位于原文末尾的除外）
     */
    static public String stripTextTags(String toDraft) {
        String toReplace = toDraft;
        pattern = Pattern.compile("@!#12&0&([\\w\\W]+?)#!@ ");
        Matcher matcher = pattern.matcher(toReplace);
        int replaceEndIndex = 0;
        int originalNum = toReplace.length();
        while (matcher.find()) {
            replaceEndIndex = matcher.end();
            if (replaceEndIndex != originalNum) {
                toDraft = toReplace.substring(0, replaceEndIndex - 1)
                        + toReplace.substring(replaceEndIndex);
                toReplace = toDraft;
                originalNum = toReplace.length();
                matcher = pattern.matcher(toReplace);
            }
        }
        return toDraft;
    }
}
