/*
 * Message content of type 26 for a png emoticon, of which only the code is serialized. On read,
 * the asset path is rebuilt from the code through codeToFileName and ServerUrls. createSpan loads
 * that bitmap from BitmapCache. toSpannable renders the emoticon onto a placeholder string without
 * keeping the span cached.
 */
package com.norraVik.chatMsg.content;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;

import com.norraVik.chatMsg.span.BitmapSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.widget.emoticon.BitmapCache;

public class EmoticonMessage extends MessageContent {
    /**
     * Not serialized; readFrom derives it again from the code.
     */
    private String path;
    private String code;

    public EmoticonMessage(){
        super(26);
        // Code starts as "", while path stays null until setPath or readFrom runs.
        this.code = "";
    }

    public void setPath(String path) {
        // Independent of setCode: only code is written, so after a round trip the path comes from
        // the code, not from this value.
        this.path = ServerUrls.getPngEmojiPath(path);
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        buffer.writeString(this.code);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        String readCode = buffer.readString();
        this.code = readCode;
        this.path = ServerUrls.getPngEmojiPath(codeToFileName(readCode));
    }

    /**
     * The png_emoji assets are named by the emoji's code points in hex joined by "-", e.g.
     * "1f600.png" (ChatFootBar.emoticonCodeToText is the reverse). A code already naming a png
     * file is kept.
     */
    public static String codeToFileName(String code) {
        // Null gives "" with no ".png" suffix, while an empty string falls through and gives
        // ".png".
        if (code == null) {
            return "";
        }
        if (code.endsWith(".png")) {
            return code;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Walks by code point, so a surrogate pair counts as one value; for example, code points
        // 0x31 and 0x20e3 give "31-20e3".
        while (i < code.length()) {
            int cp = code.codePointAt(i);
            i += Character.charCount(cp);
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(Integer.toHexString(cp));
        }
        sb.append(".png");
        return sb.toString();
    }

    @Override
    protected Object createSpan(MainApp app) {
        Bitmap bm = BitmapCache.getInstance().loadBitmap(app, path);
        // Null when the bitmap can't be loaded, so getSpan will try again on its next call.
        return bm == null ? null : new BitmapSpan(app, bm, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    public SpannableString toSpannable(String placeholder) {
        SpannableString spannable = new SpannableString(placeholder);
        // The span covers the whole placeholder; clearSpan afterwards drops the cached span, so
        // each call builds a fresh one, while the range stays set.
        this.setRange(0, placeholder.length());
        this.applySpan(MainApp.getInstance(), spannable);
        this.clearSpan();
        return spannable;
    }
}
