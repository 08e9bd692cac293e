package com.norraVik.chatMsg.parser;

import android.util.Log;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.EmojiSpanData;
import com.norraVik.chatMsg.content.GifMessage;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.Logger2;

import java.io.UnsupportedEncodingException;

class ImageSegParser extends MsgHandlerBase {
    public static void parse(final ByteSegment byteSeg,
                             final MsgData msgData,
                             int charCount,
                             final ChatMsg chatMsg,
                             boolean isLastBlank) {
        String tmpText;
        final String gbkStr;
        //图片信息是以 0开头分隔
        try {
            gbkStr = new String(byteSeg.getPayload(), "GBK");
        } catch (UnsupportedEncodingException e) {
            Log.e("ImageSegParser", "parse UnsupportedEncodingException");
            return;

        }
        tmpText = gbkStr;
        final String[] fns = gbkStr.split("\u0000");

        for (int i = 0; i < fns.length; i++) {
            String fn = fns[i];

            if (fn.startsWith("image\\EMOTION\\")) {
                // 新 GIF表情
                final int lastIndex = fn.lastIndexOf('\\') + 1;
                if (lastIndex != 0) {
                    fn = fn.substring(lastIndex);
                }

                tmpText = BasePacker.buildTaggedMsg(1, fn);

                final GifMessage gifInfo = new GifMessage(false);
                gifInfo.setRange(charCount, charCount + tmpText.length());
                gifInfo.setPath(fn);
                msgData.addSegment(gifInfo);

            } else if (fn.startsWith("image-emotion-")) {
                // 新表情
                if (EmojiUtil.isBqEmoji(fn)) {
                    tmpText = BasePacker.buildTaggedMsg(1, fn);

                    final GifMessage gifInfo = new GifMessage(false);
                    gifInfo.setRange(charCount, charCount + tmpText.length());
                    gifInfo.setPath(fn);
                    msgData.addSegment(gifInfo);

                } else {
                    Logger2.verbose("dev ImageSegParser(parse) : face not exist fn=" + fn);
                    final int idx = fn.lastIndexOf(".");
                    if (idx != -1) {
                        final String uid = fn.substring(0, idx);
                        tmpText = BasePacker.buildTaggedMsg(2, uid);

                        final EmojiSpanData objRange = new EmojiSpanData();
                        objRange.setUrl(fn);
                        objRange.setAlignment(chatMsg.getErrorCode());
                        objRange.setCachePath(chatMsg.getHashKey());
                        objRange.setRange(charCount, charCount + tmpText.length());
                        msgData.addSegment(objRange);
                        msgData.putKeyValue(uid, fn.substring(idx));
                        fn = uid;
                    } else {
                        tmpText = "";
                    }
                }

                msgData.addTag(fn);
            } else {
                // 新图片
                if (fn.endsWith("_impic")) {
                    final int idx = fn.length() - "_impic".length();
                    fn = fn.substring(0, idx);
                }

                final int idx = fn.lastIndexOf(".");
                if (idx != -1) {
                    final String uid = fn.substring(0, idx);
                    // 图片信息标识
                    tmpText = BasePacker.buildTaggedMsg(2, uid);

                    final EmojiSpanData objRange = new EmojiSpanData();
                    objRange.setUrl(fn);
                    objRange.setAlignment(chatMsg.getErrorCode());
                    objRange.setCachePath(chatMsg.getHashKey()); // 用chat key
                    objRange.setRange(charCount, charCount + tmpText.length());
                    msgData.addSegment(objRange);

                    msgData.addTag(uid);
                    msgData.putKeyValue(uid, fn.substring(idx));
                } else {
                    tmpText = "[图片]";
                }
            }
            charCount += tmpText.length();
            appendText(tmpText, msgData);

            if (!((i == fns.length - 1) && isLastBlank)) {
                charCount += 1;
                appendText(" ", msgData);
            }
        }
    }
}
