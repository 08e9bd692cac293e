/*
 * Collects the result of parsing one chat message: a growing text buffer, a list of MessageContent
 * segments whose start and end ranges index into that text, and optional tags, integers, extras
 * and key/value pairs that are created on first add. Parsers call the setters and addSegment while
 * walking a message, and append merges a nested MsgData by shifting its segment ranges by the
 * current text length, which is how QuoteSegParser splices quoted content in. originalText holds a
 * separate summary string that getDisplayText, getDisplayTextLtr and getPlainOriginalText turn
 * into preview text. toBytes serialises the segments with big-endian length prefixes.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.content.CallMessage;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.core.CoService;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class MsgData {

    /**
     * Starts as an empty string, not null, so append and length reads work before any setText
     * call.
     */
    private String text = "";
    private ArrayList<MessageContent> segments = null;
    private ArrayList<String> tags = null;
    private HashList<String, String> keyValues = null;
    private String audioText = null;
    private String title = null;
    /**
     * Stays -1 until setTypeInfo is called.
     */
    private int type = -1;
    private String extra = "";
    private int subType = 0;
    private ArrayList<Integer> intList = null;
    private ArrayList<String> extraList = null;

    /**
     * Only ever grows, through setMaxLength.
     */
    private int maxLength = 0;
    private int duration = 0;
    /**
     * -1 means no call status, and the display methods then add no status text.
     */
    private int callType = -1;

    private String originalText = "";
    /**
     * While true, append leaves originalText alone so the quoting caller controls the summary.
     */
    private boolean quoting = false;

    /**
     * Shared by every parser that fills this object; QuoteSegParser draws ids from it for its
     * spacing segments.
     */
    private IdGenerator idGenerator = null;

    private boolean selected = false;
    private boolean snapchat = false;
    private boolean snapchatSender = false;

    private boolean mirrorAudio = false;

    public static class IdGenerator {
        private int counter = 0;
        private LinkedList<Integer> history = null;

        IdGenerator() {
            this.history = new LinkedList<Integer>();
        }

        /**
         * Pre-increments, so the first id is 1 and each later call returns one more.
         */
        public int next() {
            counter += 1;
            return counter;
        }
    }

    /**
     * 默认构造函数，此是完全公开的
     */
    public MsgData() {
        // segments is created here so addSegment needs no null check; the other lists are created
        // lazily.
        this.segments = new ArrayList<MessageContent>();
        this.idGenerator = new IdGenerator();
    }

    /*
     * msg构造使用函数
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setMaxLength(int maxLength) {
        // Keeps the largest value seen: calls with 10 and then 5 leave 10, and on a fresh object a
        // value of 0 or below is ignored.
        if (this.maxLength < maxLength) {
            this.maxLength = maxLength;
        }
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallType() {
        return this.callType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSnapchat(boolean isSnapchat) {
        this.snapchat = isSnapchat;
    }

    public boolean isSnapchat() {
        return this.snapchat;
    }

    public void setSnapchatSender(boolean sender) {
        this.snapchatSender = sender;
    }

    public void addSegment(MessageContent msg) {

        // Ranges are not adjusted here, so the caller must already have set them relative to this
        // object's text.
        this.segments.add(msg);
    }

    public void addSegments(ArrayList<MessageContent> list) {
        // A null or empty list is a no-op.
        if (list == null || list.size() <= 0) {
            return;
        }

        this.segments.addAll(list);
    }

    public void append(MsgData append) {
        // baseLength is the offset where the appended text begins; with this text "ab", an
        // appended segment 0..3 becomes 2..5.
        int baseLength = this.text.length();
        this.text = this.text + append.getText();
        // Outside quoting, the appended summary replaces this one rather than being concatenated.
        if (!this.quoting) {
            originalText = append.getOriginalText();
        }

        ArrayList<MessageContent> appendSegments = append.segments;
        if (appendSegments != null) {
            int size = appendSegments.size();
            for (int i = 0; i < size; i++) {
                MessageContent seg = appendSegments.get(i);
                // The same segment objects are moved and mutated, so afterwards they hold ranges
                // into this object's text, not the source's.
                seg.setRange(seg.getStart() + baseLength, seg.getEnd() + baseLength);
                this.addSegment(seg);
            }
        }

        ArrayList<String> appendTags = append.tags;
        if (appendTags != null) {
            int size = appendTags.size();
            for (int i = 0; i < size; i++) {
                this.addTag(appendTags.get(i));
            }
        }

        String audioText = append.audioText;
        // Only a non-null audio text overwrites; a null one keeps the current value.
        if (audioText != null) {
            this.setAudioText(audioText);
        }

        ArrayList<Integer> appendIntList = append.intList;
        if (appendIntList != null) {
            int size = appendIntList.size();
            for (int i = 0; i < size; i++) {
                this.addInt(appendIntList.get(i).intValue());
            }
        }

        if (!CollectionUtil.isEmpty(append.extraList)) {
            for (int i = 0; i < append.extraList.size(); i++) {
                this.addExtra(append.extraList.get(i));
            }
        }
    }

    public void setAudioText(String text) {
        this.audioText = text;
    }

    public void setMirrorAudio(boolean m) {
        this.mirrorAudio = m;
    }

    public void addTag(String tag) {
        if (this.tags == null) {
            this.tags = new ArrayList<String>();
        }
        this.tags.add(tag);
    }

    public void addInt(int num) {
        if (this.intList == null) {
            this.intList = new ArrayList<Integer>();
        }
        this.intList.add(num);
    }

    public HashList<String, String> getKeyValues() {
        return this.keyValues;
    }

    public void putKeyValue(String key, String value) {
        // Null or empty keys and values are dropped, so an empty string from getKeyValue never
        // comes from a stored pair.
        if (key == null || value == null || key.equals("") || value.equals("")) {
            return;
        }
        if (keyValues == null) {
            keyValues = new HashList<String, String>();
        }
        keyValues.append(key, value);
    }

    /**
     * Returns "" rather than null for a missing map, a null key or an absent key.
     */
    public String getKeyValue(String key) {
        if (keyValues == null || key == null) {
            return "";
        }

        String value = keyValues.get(key);
        if (value == null) {
            return "";
        }
        return value;
    }

    public void setTypeInfo(int type, String title, String extra) {
        this.type = type;
        this.title = title;
        this.extra = extra;
    }

    /*
     * Getter
     */
    public String getTitle() {
        // A null title is reported as "".
        if (title == null) {
            return "";
        }
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getAudioText() {
        return this.audioText;
    }

    public void setSubType(int type) {
        this.subType = type;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public ArrayList<Integer> getIntList() {
        return this.intList;
    }

    public ArrayList<String> getExtraList() {
        return this.extraList;
    }

    public void addExtra(String extra) {
        if (extraList == null) {
            extraList = new ArrayList<String>();
        }

        extraList.add(extra);
    }

    /**
     * 获取chatContent中段序列化后的byte
     */
    public byte[] toBytes() {
        byte[] retData = null;
        // Returns null, not an empty array, when there are no segments.
        if (segments == null || segments.size() == 0) {
            return retData;
        }

        SimpleByteBuffer sbb = new SimpleByteBuffer();
        // Layout is a 2-byte big-endian count, then for each segment a 2-byte big-endian length
        // and its bytes; two segments of 3 and 5 bytes give 2+2+3+2+5 = 14 bytes.
        sbb.writeShortBigEndian(segments.size());
        for (MessageContent msg : segments) {
            byte[] temp = msg.toBytes();
            sbb.writeShortBigEndian(temp.length);
            sbb.writeBytes(temp);
        }
        retData = sbb.toByteArray();

        return retData;
    }

    public String getDisplayText(CoService co) {
        String s = "";
        // Cases are checked in order: snapchat, then a non-empty audio text, then call subtypes 1
        // or 2, and otherwise the cleaned originalText.
        if (snapchat) {
            s = co
                    .getStringResource(snapchatSender ? R.string.you_send_a_snapchat : R.string.you_receive_a_snapchat);
            return s;
        } else if (!TextUtils.isEmpty(this.audioText)) {
            s = "[" + co.getResources().getString(R.string.record) + "]";
            Logger2.trace("audio_text", "ParseMsgData:getOriginalStrDisplay:327:mIsAudioText="
                    + mirrorAudio);
            // The stored summary follows the record label only when mirrorAudio is set and the
            // summary is non-empty.
            if (mirrorAudio && !TextUtils.isEmpty(originalText)) {
                s += originalText;
            }
            return s;
        } else if (this.subType == 1 || this.subType == 2) {
            s = "";
            // callType 0 to 18 yields the real-time call label, 19 to 29 the video call label, and
            // any other value leaves the label empty.
            if (callType >= 0 && callType <= 7 || callType >= 16 && callType <= 18) {
                s = "[" + co.getResources().getString(R.string.real_time_call) + "] ";
            } else if (callType >= 8 && callType <= 15) {
                s = "[" + co.getResources().getString(R.string.real_time_call) + "] ";
            } else if (callType >= 19 && callType <= 29) {
                s = "[" + co.getResources().getString(R.string.video_call) + "]";
            }

            if (callType != -1) {
                // callType is used directly as an index into CallMessage.statusTexts.
                s += CallMessage.statusTexts[callType];
                // A formatted duration is added only for callType 6, 7, 19 and 20.
                if (ValueUtil.contains(callType, 6, 7, 19, 20)) {
                    s += TimeUtil.formatDuration(duration);
                }
            }
            return s;
        }

        String clearStr = this.originalText;
        // The first pattern replaces "@!#2&…#!@" tags made of word characters and $ # = - with the
        // bracketed photo string; the second, lazy pattern catches any such tag with other content
        // left over.
        clearStr = clearStr.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@",
                "[" + co.getResources().getString(R.string.photo) + "]");

        clearStr = clearStr.replaceAll("@!#2&[\\w\\W]+?#!@",
                "[" + co.getStringResource(R.string.photo) + "]");

        clearStr = EmojiUtil.replaceFaceTags(co, clearStr, false);

        return clearStr;
    }

    public String getDisplayTextLtr(CoService co) {
        String s = "";
        // Unlike getDisplayText, this checks only for null, so an empty audio text still gives the
        // record label, and snapchat is not considered.
        if (this.audioText != null) {
            s = "\u202c" + "[" + co.getResources().getString(R.string.record) + "]"
                    + "\u202c";

        } else if (this.subType == 1 || this.subType == 2) {
            // Every call subtype gets the real-time call label here, whatever the callType.
            s = "\u202c" + "["
                    + co.getResources().getString(R.string.real_time_call) +
                    "]" + "\u202c";
            if (callType != -1) {
                s += CallMessage.statusTexts[callType];
                // Only callType 6 and 7 get a duration here, unlike the four values in
                // getDisplayText.
                if (callType == 6
                        || callType == 7) {
                    s += TimeUtil.formatDuration(duration);
                }
            }
        } else {
            String clearStr = this.originalText;
            clearStr = clearStr.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@",
                    "\u202c" + "[" + co.getResources().getString(R.string.photo)
                            + "]" + "\u202c");

            clearStr = EmojiUtil.replaceFaceTags(co, clearStr, true);
            // A 150-character summary is cut to its first 100 characters.
            int limittextLength = 100;
            if (clearStr.length() > limittextLength) {
                clearStr = clearStr.substring(0, limittextLength);
            }
            s = clearStr;
        }
        return s;
    }

    public String getPlainOriginalText() {
        if (this.originalText == null) {
            return "";
        }

        // Audio messages and call subtypes have no plain text and return "".
        if (audioText != null) {
            return "";
        }

        if (this.subType == 1 || this.subType == 2) {
            return "";
        }

        String clearStr = this.originalText;
        // Tags of kind 2 and kind 1 are removed along with one optional following whitespace
        // character; "hi @!#1&abc#!@ there" becomes "hi there".
        clearStr = clearStr.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@\\s?", "");
        clearStr = clearStr.replaceAll("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@\\s?", "");
        return clearStr;
    }

    public static boolean isBasicType(int type) {
        // Every type of 3 or below counts as basic, including the default -1.
        if (type <= 3) {
            return true;
        } else {
            return false;
        }
    }

    public void setQuoting(boolean quoting) {
        this.quoting = quoting;
    }

    public boolean isQuoting() {
        return quoting;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public IdGenerator getIdGenerator() {
        return idGenerator;
    }
}
