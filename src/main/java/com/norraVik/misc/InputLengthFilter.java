/*
 * An InputFilter for a CCEditText that caps the number of face tags and the GBK byte length of
 * plain text in the field. On each edit it counts the face tags and the tag-stripped bytes in the
 * text that will remain outside the replaced range. It then walks the inserted source tag by tag:
 * text between tags is cut by limitTextLength, face tags are checked by limitFaceCount, and the
 * first cut ends the walk. The user is warned by a toast straight away, or by a flag set on the
 * edit text while it reports processing.
 */
package com.norraVik.misc;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.TextSpan;
import com.norraVik.widget.CCEditText;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputLengthFilter implements InputFilter {
    private final int maxFaceCount;
    private final int maxTextBytes;
    private BaseActivity activity = null;
    private CCEditText editText = null;
    private Pattern faceTagPattern = null;
    /**
     * Reused across filter calls and cleared at the start of each, so a builder returned from one
     * call is emptied by the next.
     */
    private SpannableStringBuilder builder = null;

    public InputLengthFilter(BaseActivity activity, CCEditText et, int maxFaceCount, int maxTextBytes) {
        super();

        this.activity = activity;
        this.editText = et;
        this.maxFaceCount = maxFaceCount;
        this.maxTextBytes = maxTextBytes;
        // Only matches of this pattern in the kept text count toward maxFaceCount before the
        // inserted source is examined.
        faceTagPattern = Pattern.compile("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@");
        builder = new SpannableStringBuilder();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions (an empty source), or a filter with no activity, pass through unchanged.
        if(activity == null || source.toString().equals("")) {
            return source;
        }

        CharSequence out = source;
        builder.clear();

        // The destination with the range dstart..dend removed is the baseline that both limits are
        // measured against.
        String preText = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
        int faceCount = 0;
        Matcher matcher = faceTagPattern.matcher(preText);
        while (matcher.find()) {
            faceCount++;
        }
        // Tags are stripped before measuring, so tag markup in the kept text does not use the byte
        // budget.
        int byteCount = getGbkByteLength(activity.getMainApp().getChatMsgMgr().getMessageParser().stripTags(preText));
        CharSequence tmpStr;
        int lastIndex = 0;
        for (TextSpan span : activity.getMainApp().getChatMsgMgr().getMessageParser().findTagRanges(source)) {
            int spanStart = span.getStart();
            // A tag range holds its end in count and the tag cache's type in end.
            int spanEnd = span.getCount();
            int spanOpcode = span.getEnd();
            tmpStr = source.subSequence(lastIndex, spanStart);
            // If the text before this tag had to be cut, the cut text is appended and returned,
            // which drops this tag and everything after it.
            CharSequence realLimitedText = limitTextLength(tmpStr, byteCount);
            if(!tmpStr.toString().equals(realLimitedText.toString())) {
                out = builder.append(realLimitedText);
                return out;
            }
            int curStrByteCount = getGbkByteLength(realLimitedText.toString());
            // A -1 length means GBK encoding failed, and the segment is replaced by an empty
            // string.
            if(curStrByteCount == -1) {
                realLimitedText = "";
            }

            byteCount += curStrByteCount;
            CharSequence realFaceText;
            builder.append(realLimitedText);
            // The running face count is raised before the check, so the first tag beyond
            // maxFaceCount ends the walk and keeps only what the builder already holds.
            if(spanOpcode == 3) {  // 这里是表情
                faceCount++;
                tmpStr = source.subSequence(spanStart, spanEnd);
                realFaceText = limitFaceCount(tmpStr, faceCount);
                if("".equals(realFaceText.toString())) {
                    out = builder;
                    return out;
                }
            } else {
                realFaceText = source.subSequence(spanStart, spanEnd);
            }

            builder.append(realFaceText);
            lastIndex = spanEnd;
        }

        tmpStr = source.subSequence(lastIndex, source.length());
        CharSequence _lastStr = limitTextLength(tmpStr, byteCount);
        builder.append(_lastStr);
        if(!builder.toString().equals(source.toString())) {
            out = builder;
        }
        return out;
    }

    /**
     * Returns the tag unchanged, or an empty string after warning the user once faceCount exceeds
     * maxFaceCount; with a limit of 3, the fourth face tag is rejected.
     */
    private CharSequence limitFaceCount(CharSequence source, int faceCount) {
        if(faceCount > maxFaceCount) {
            if(editText.isProcessing()) {
                editText.setNeedShowFaceToast(true);
            } else {
                String text = String.format(activity.getString(R.string.max_face_count_can_be_input), maxFaceCount);
                activity.showToast(text);
            }
            return "";
        }
        return source;
    }

    /**
     * Cuts characters from the end of source so that its GBK bytes plus preTextLen fit within
     * maxTextBytes; text that already fits is returned as is.
     */
    private CharSequence limitTextLength(CharSequence source, int preTextLen) {
        int length = source.length();
        int strByteCount = getGbkByteLength(source.toString()) + preTextLen;

        if(strByteCount == -1) {
            source = "";
            return source;
        }

        int sub = strByteCount - maxTextBytes;
        if(sub > 0) {
            // 从末尾逐步扩大截掉的字符数，直到截掉的字节数不少于超出的字节数
            int averge = sub / 2 + sub % 2;
            int byteCount = 0;
            // Example with 3 bytes over the limit: the first try cuts 2 characters, 3/2 rounded
            // up. Two ASCII characters give only 2 bytes, so averge grows by 1 to 3, and three
            // characters cover the excess. The loop also stops once averge reaches the whole
            // length, which empties the text.
            while(byteCount < sub && averge < length) {
                int beginIndex = Math.max(length - averge, 0);
                String temp = source.subSequence(beginIndex, length).toString();
                byteCount = getGbkByteLength(temp);
                if(byteCount == -1) {
                    source = "";
                    return source;
                }

                if(byteCount < sub) {
                    averge += (sub - byteCount) / 2 + (sub - byteCount) % 2;
                }
            }

            if(editText.isProcessing()) {
                editText.setNeedShowTextToast(true);
            } else {
                // The limit shown is maxTextBytes / 2, the number of two-byte GBK characters that
                // fit.
                String text = String.format(activity.getString(R.string.max_text_count_can_be_input), maxTextBytes / 2);
                activity.showToast(text);
            }

            source = source.subSequence(0, Math.max(length - averge, 0));
        }

        return source;
    }

    /**
     * Returns -1 if the GBK charset is unavailable, and callers treat -1 as a failure.
     */
    private static int getGbkByteLength(@NonNull String content) {
        try {
            return content.getBytes("GBK").length;
        } catch(UnsupportedEncodingException e) {
            Logger2.error("get Bytes from text error");
        }
        return -1;
    }
}
