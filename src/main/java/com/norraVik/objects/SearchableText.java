package com.norraVik.objects;

import android.support.annotation.NonNull;

import com.norraVik.misc.InitialLetterUtil;

/**
 * Text matched against a query by itself (lower-cased) or by the two
 * forms from InitialLetterUtil.split, computed on first use.
 */
public class SearchableText {
    private final String text;

    private String pinyin = null;
    private String initials = null;

    public SearchableText(@NonNull String text) {
        this.text = text;
    }

    private void ensureSplit() {
        // A null pinyin marks the split as not yet done. Both forms are filled together on the
        // first matches call.
        if (pinyin == null) {
            String[] s = InitialLetterUtil.getSpellings(text);
            pinyin = s[0];
            initials = s[1];
        }
    }

    public boolean matches(String textLower) {
        ensureSplit();
        // textLower must already be lower case; only this object's own text is lowered here.
        return this.text.toLowerCase().contains(textLower) || this.pinyin.contains(textLower) || this.initials.contains(textLower);
    }
}
