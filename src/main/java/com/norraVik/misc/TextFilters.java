/*
 * Builds Android InputFilters that cap edited text by character count or by
 * StringUtils.getDisplayWidth, or that strip regex matches. The length filters build the text the
 * edit would produce. While it is too long, they drop the last inserted character and retry. An
 * OnLimitListener can be told when input was cut or stripped.
 */
package com.norraVik.misc;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class TextFilters {
    public static InputFilter[] maxLengthFilter(final int maxLength) {
        // Returned as a one-element array, ready to pass to setFilters.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                CharSequence input = source;
                boolean keepOriginal;

                while (true) {
                    try {
                        // Example: maxLength 5, dest "abc", "xyz" inserted at the end. "abcxyz"
                        // has 6 chars, so end drops and "xy" gives "abcxy", and "xy" is returned.
                        // Length counts UTF-16 chars.
                        SpannableStringBuilder tmp = new SpannableStringBuilder(dest);
                        tmp.replace(dstart, dend, input.subSequence(start, end));

                        keepOriginal = (tmp.toString().length() > maxLength);

                        if (keepOriginal) {
                            --end;
                            input = input.subSequence(start, end);
                        }

                        if (keepOriginal == false) {
                            return input;
                        }

                    } catch (StringIndexOutOfBoundsException e) {
                        // Reached when end falls below start because even an empty insertion
                        // leaves the text too long. subSequence then throws, and the whole
                        // insertion is rejected as "".
                        input = "";
                        return input;
                    }
                }
            }
        };

        return inputFilters;
    }

    public static InputFilter maxByteLengthFilter(final int maxByteLength, final OnLimitListener listener) {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                CharSequence input = source;
                boolean keepOriginal;

                boolean clipped = false;

                while (true) {
                    try {
                        SpannableStringBuilder tmp = new SpannableStringBuilder(dest);
                        tmp.replace(dstart, dend, input.subSequence(start, end));

                        int byteLength = StringUtils.getDisplayWidth(tmp.toString());

                        keepOriginal = (byteLength > maxByteLength);

                        if (keepOriginal) {
                            --end;
                            input = input.subSequence(start, end);
                            clipped = true;
                        }

                        if (keepOriginal == false) {
                            break;
                        }

                    } catch (StringIndexOutOfBoundsException e) {
                        // Returns without calling the listener, even though input was dropped.
                        input = "";
                        return input;
                    }
                }

                // Fires once per filter call, after trimming stops, not once per dropped
                // character.
                if (clipped && listener != null) {
                    listener.onLimitReached();
                }

                return input;
            }
        };
    }

    public static InputFilter regexFilter(final String regex, final OnLimitListener listener) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = source.toString();
                // Every match in the whole source is removed. For example, regex "[^0-9]" turns
                // "a1b2" into "12" and calls the listener.
                String clipped = input.replaceAll(regex, "");

                if (listener != null && !input.equals(clipped)) {
                    listener.onLimitReached();
                }

                return clipped;
            }
        };
    }

    public static interface OnLimitListener {
        public abstract void onLimitReached();
    }
}
