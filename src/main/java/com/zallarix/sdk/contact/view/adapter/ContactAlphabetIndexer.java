/*
 * Alphabet indexer whose comparison reduces both a sort-key word and a section letter to one
 * bucket character. That character is the uppercased first letter if it falls in A–Z, or '_' for
 * anything else.
 */
package com.zallarix.sdk.contact.view.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.AlphabetIndexer;

public class ContactAlphabetIndexer extends AlphabetIndexer {

    public ContactAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
    }

    @Override
    protected int compare(String word, String letter) {
        // '_' sorts after 'Z', so empty, null or non-letter words and the '#' section letter share
        // one last bucket. For example, word "3x" against letter "#" compares '_' with '_' and
        // returns 0.
        char left = '_', right = '_'; //big
        if (!TextUtils.isEmpty(word)) {
            left = word.substring(0, 1).toUpperCase().charAt(0);
            left = (left >= 'A' && left <= 'Z') ? left : '_';
        }
        if (!TextUtils.isEmpty(letter)) {
            right = letter.substring(0, 1).toUpperCase().charAt(0);
            right = (right >= 'A' && right <= 'Z') ? right : '_';
        }

        //1 (big) 0 (equals) -1 (small)
        return (left > right) ? 1 : ((left == right) ? 0 : -1);
    }
}
