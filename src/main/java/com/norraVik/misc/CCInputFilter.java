/*
 * Builds a one-element InputFilter array that caps an edit field at maxLen characters by trimming
 * inserted text from its end.
 */
package com.norraVik.misc;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class CCInputFilter{
    public static InputFilter[] getInputFilterByMaxLength(final int maxLen) {
        InputFilter[] inputFilterOfEditText = { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                boolean flag;
                try {
                    // 逐个去掉末尾字符，直到替换后的总长度不超过上限
                    do {
                        CharSequence foo = new SpannableStringBuilder(dest).replace(dstart,
                                dend, source.subSequence(start, end));
                        // Counts UTF-16 chars of the text as it would be after the replacement.
                        int length = foo.toString().length();
                        flag = (length > maxLen);
                        if (flag) {
                            // With maxLen 10, an 8-char dest and a pasted "abcd", the loop tries
                            // 12, then 11, then 10, and inserts "ab".
                            end--;
                            source = source.subSequence(start, end);
                            // After trimming, source is rebased so that start is 0 and end is its
                            // length.
                            end -= start;
                            start = 0;
                        }
                    } while (flag);
                    return source;
                } catch (StringIndexOutOfBoundsException e) {
                }
                // Returned when trimming throws, so nothing is inserted.
                return "";
            }
        }};
        return inputFilterOfEditText;
    }
}
