/*
 * Derives numbers from emoji and face names and turns face tags in chat text into readable names.
 * parseNumber supplies the number that filterAllowed checks against blockedIds, sortByNumber
 * orders by, and isBqEmoji range-tests. replaceFaceTags resolves each tag through getFaceText,
 * which reads a resource id by reflection from AppAttrs.FaceIds and falls back to a generic face
 * string.
 */
package com.norraVik.misc;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    private static String[] emojiFileNames = new String[]{
            "1f601.png",
            "1f60e.png",
            "1f618.png",
            "1f62d.png",
            "1f642.png",
            "1f61c.png",
            "1f602.png",
            "1f612.png",
            "1f622.png",
            "1f633.png",
            "1f634.png",
            "1f60a.png",
            "1f614.png",
            "1f60f.png",
            "1f60d.png",
            "1f605.png",
            "1f609.png",
            "1f611.png",
            "1f628.png",
            "1f621.png",
            "1f641.png",
            "1f92b.png",
            "1f635.png",
            "1f914.png",
            "1f644.png",
            "1f339.png",
            "2764.png",
            "1f44d.png",
            "1f44c.png",
            "270c.png",
            "1f919.png",
    };

    /**
     * Includes -1, the value parseNumber returns for names without usable digits, so filterAllowed
     * rejects those names as well.
     */
    private static final HashSet<Integer> blockedIds = new HashSet<Integer>() {
        {
            add(3);
            add(23);
            add(83);
            add(91);
            add(100);
            add(101);
            add(91);
            add(107);
            add(111);
            add(112);
            add(113);
            add(114);
            add(116);
            add(117);
            add(122);
            add(124);
            add(8);
            add(9);

            add(-1);
        }
    };

    /**
     * Sorts the list in place by ascending parseNumber value, so names without digits (value -1)
     * come first.
     */
    public static void sortByNumber(List<String> emojis) {
        Collections.sort(emojis, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return compareNumbers(o1, o2);
            }

            public int compareNumbers(String str1, String str2) {
                return parseNumber(str1) - parseNumber(str2);
            }
        });
    }

    public static ArrayList<String> filterAllowed(String[] emojis) {
        ArrayList<String> retEmojis = new ArrayList<String>();

        for (String e : emojis) {
            if (!TextUtils.isEmpty(e)) {
                int num = parseNumber(e);
                if (!isBlocked(num)) {
                    retEmojis.add(e);
                }
            }
        }
        return retEmojis;
    }

    /**
     * 从表情文件名中提取数字并将其转为int类型
     */
    public static int parseNumber(String emoji) {
        // Every digit is joined regardless of position, so "a1b2" gives 12 and "bq_130" gives 130.
        // Two cases make parseInt fail: no digits, which leaves an empty string, and a digit run
        // too long for an int. Both return -1, as do null and empty input.
        if (!TextUtils.isEmpty(emoji)) {
            String num = "";

            for (int i = 0; i < emoji.length(); ++i) {
                char c = emoji.charAt(i);
                if (c >= '0' && c <= '9') {
                    num += c;
                }
            }

            try {
                return Integer.parseInt(num);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * For id 5 the field looked up is "face05", and for 12 it is "face12". A missing or unreadable
     * field, or a missing string resource, makes the method return null.
     */
    public static String getFaceText(Context context, int id) {
        String s = "face" + (id < 10 ? "0" : "") + id;

        try {
            // reflect back to the resource
            Class<?> res = AppAttrs.FaceIds.class;
            java.lang.reflect.Field field = res.getField(s);
            int resId = field.getInt(null);
            return context.getResources().getString(resId);
        } catch (Exception e) {
        }
        return null;
    }

    public static String replaceFaceTags(Context context, String mTalkMsg, boolean now_rtc) {
        StringBuffer sb = new StringBuffer();

        String prefix = (now_rtc ? "\u202C" : "") + "[";
        String suffix = "]" + (now_rtc ? "\u202C" : "");

        // Matches "@!#1&", then a token of word characters and $ # = . -, then "#!@" and at most
        // one following whitespace character, which is removed along with the tag.
        Pattern pattern = Pattern.compile("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@\\s?", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mTalkMsg);

        // Example: "hi @!#1&face12#!@ there" becomes "hi [name]there". Here name is the string for
        // face12, or R.string.face if that lookup fails. With now_rtc set, each bracket is also
        // wrapped in a U+202C character.
        while (matcher.find()) {
            int idx = parseNumber(matcher.group(1));

            String faceName = getFaceText(context, idx);

            if (faceName == null) {
                faceName = context.getResources().getString(R.string.face);
            }

            matcher.appendReplacement(sb, prefix + faceName + suffix);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String stripPrefix(String text) {
        return text.replace("image-emotion-", "");
    }

    private static boolean isBlocked(int id) {
        if (blockedIds.contains(id)) {
            return true;
        }
        return false;
    }

    public static boolean isBqEmoji(String text) {

        text = EmojiUtil.stripPrefix(text);
        // Accepts numbers 126 through 141 only. For example, "image-emotion-bq_130" strips to
        // "bq_130", which starts with "bq_" and parses to 130.
        return text.startsWith("bq_") && EmojiUtil.parseNumber(text) > 125 && EmojiUtil.parseNumber(text) < 142;
    }

    public static List<String> getEmojiFileNames() {
        // The list is fixed-size and backed by the static array, so sorting it with sortByNumber
        // reorders emojiFileNames itself.
        return Arrays.asList(emojiFileNames);
    }
}
