/*
 * Interns SearchableText objects by string key: the first request for a key creates and stores
 * one, and later requests get that stored instance back.
 */
package com.norraVik.objmgr;

import android.support.annotation.NonNull;

import com.norraVik.misc.HashList;
import com.norraVik.objects.SearchableText;

public class ObjectCache2 {

    private HashList<String, SearchableText> cache = new HashList<>();

    @NonNull
    public SearchableText getObject(@NonNull String key) {
        SearchableText result = cache.get(key);
        if (result == null) {
            result = new SearchableText(key);
            cache.append(key, result);
        }
        return result;
    }

}
