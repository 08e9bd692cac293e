/*
 * Static string checks used by the client code: exact membership in an array, presence of any of a
 * set of characters, and counting of non-overlapping substrings. A null or empty text or search
 * set counts as no match, except that equalsAny treats two nulls as equal.
 */
package com.zallarix.pushservice.org.eclipse.paho.client.mqttv3.util;

public final class Strings {
    private static final int INDEX_NOT_FOUND = -1;

    /**
     * The result is true only if some element's own equals accepts inString, and once true it
     * stays true for the rest of the loop. Both arguments null gives true, and an empty array
     * always gives false. Example: "a" against {"b","a"} is false after the first element, then
     * true.
     */
    public static boolean equalsAny(CharSequence inString, CharSequence[] searchStrings) {
        boolean result;
        int i = 0;
        if (inString == null) {
            result = searchStrings == null;
        } else {
            result = false;
        }
        if (searchStrings != null) {
            while (i < searchStrings.length) {
                if (result || searchStrings[i].equals(inString)) {
                    result = true;
                } else {
                    result = false;
                }
                i++;
            }
        }
        return result;
    }

    public static boolean containsAny(CharSequence cs, CharSequence searchCharSequence) {
        if (searchCharSequence == null) {
            return false;
        }
        return containsAny(cs, toCharArray(searchCharSequence));
    }

    public static boolean containsAny(CharSequence cs, char[] searchChars) {
        if (isEmpty(cs)) {
            return false;
        }
        if (isEmpty(searchChars)) {
            return false;
        }
        int csLength = cs.length();
        int searchLength = searchChars.length;
        int csLast = csLength - 1;
        int searchLast = searchLength - 1;
        for (int i = 0; i < csLength; i++) {
            char ch = cs.charAt(i);
            for (int j = 0; j < searchLength; j++) {
                // A high surrogate counts only when it is the last search char, or when the search
                // char after it equals the text char after it. This stops half of a pair from
                // matching: searching for H,L in text H,X fails.
                if (searchChars[j] == ch && (!Character.isHighSurrogate(ch) || j == searchLast || (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    private static boolean isEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    private static char[] toCharArray(CharSequence cs) {
        if (cs instanceof String) {
            return ((String) cs).toCharArray();
        }
        // Any CharSequence other than a String is copied one char at a time into a new array of
        // its current length.
        int sz = cs.length();
        char[] array = new char[cs.length()];
        for (int i = 0; i < sz; i++) {
            array[i] = cs.charAt(i);
        }
        return array;
    }

    public static int countMatches(CharSequence str, CharSequence sub) {
        if (isEmpty(str) || isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while (true) {
            idx = indexOf(str, sub, idx);
            if (idx == -1) {
                return count;
            }
            count++;
            // Skipping past the whole match keeps counts non-overlapping: "aaaa" with "aa" finds
            // index 0, then 2, then -1, giving 2.
            idx += sub.length();
        }
    }

    private static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    private Strings() {
    }
}
