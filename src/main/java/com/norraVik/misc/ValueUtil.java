/*
 * Small helpers for parsing, membership tests, truncation and range checks on ints and strings.
 */
package com.norraVik.misc;

import android.text.TextUtils;

public class ValueUtil {

    /**
     * Surrounding spaces are trimmed, so " 42 " gives 42, while null, empty or "4x" give
     * defaultVal.
     */
    public static int parseIntOr(String value, int defaultVal) {
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultVal = Integer.valueOf(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultVal;
    }

    public static boolean contains(int element, int... elements) {
        boolean is = false;

        if (null != elements) {
            for (int e : elements) {
                if (element == e) {
                    is = true;
                    break;
                }
            }
        }

        return is;
    }

    public static String truncate(String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // maxLength counts the characters kept before "..." is added, so ("abcdef", 3) gives
        // "abc...", 6 characters; a negative maxLength throws for non-empty text.
        if (text.length() > maxLength) {
            return text.substring(0, maxLength) + "...";
        } else {
            return text;
        }
    }

    public static boolean inRange(int value, int min, int max) {
        // Both bounds are inclusive.
        return value >= min && value <= max;
    }
}
