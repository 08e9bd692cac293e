/*
 * Maps emoji text to PNG file names in the png_emoji assets folder and turns emoji text into image
 * spans. The constructor lists the folder once and derives each file's emoji string from its name.
 * getFileName looks that string up, and createSpan loads the scaled bitmap through BitmapCache and
 * wraps it in a BitmapSpan.
 */
package com.norraVik.widget.emoticon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.norraVik.chatMsg.span.BitmapSpan;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ServerUrls;

import java.io.IOException;

/**
 * 描述：表情的映射关系
 */
public class EmoticonMap {

    /**
     * Emoji文件映射关系
     */
    private HashList<String, String> emojiMap;


    public EmoticonMap(AssetManager assets) {
        //加载Emoji文件映射，文件名对应的是Emoji的Unicode码点
        loadEmojiMap(assets);
    }

    /**
     * 读取Emoji文件列表，并将文件名和对应的Emoji字符进行映射
     */
    private void loadEmojiMap (AssetManager assets) {
        try {
            String[] files = assets.list("png_emoji");//Emoji文件列表
            // The map is created only after the listing succeeds, so if list throws, emojiMap
            // stays null.
            emojiMap = new HashList<>();
            for (String fileName : files) {
                emojiMap.append(fileToEmoji(fileName), fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emoji文件名转Emoji
     * @param file 1f601.png
     * @return Emoji
     */
    private String fileToEmoji (String file) {
        // Drops the four-character extension, then turns each dash-separated hex part into one
        // code point. For example, 1f601.png yields the single character for U+1F601, and a
        // two-part name yields two characters joined.
        int pointLength = ".png".length();
        int point = file.length() - pointLength;
        file = file.substring(0, point);//去掉扩展名
        String[] codeStr = file.split("-");//表情码转字符串数组
        StringBuilder finalCode = new StringBuilder();
        for (String c : codeStr) {
            finalCode.append(new String(Character.toChars(Integer.valueOf(c, 16))));
        }
        return finalCode.toString();
    }

    /**
     * Emoji文本转文件名
     * @param emoji Emoji文本
     * @return 图片文件名
     */
    public String getFileName(String emoji) {
        return emojiMap.get(emoji);
    }

    /**
     * 创建表情形象
     *
     * @param emoji Emoji
     * @param text  上下文
     * @return 表情形象
     */
    public Object createSpan(String emoji, Context text) {

        String path = ServerUrls.getPngEmojiPath(getFileName(emoji));
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(text, path);
        // Returns null when the bitmap can't be loaded, so callers must handle a missing span.
        if (bitmap == null) {
            return null;
        }
        return new BitmapSpan(text, bitmap, 0);
    }
}
