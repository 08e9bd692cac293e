/*
 * Combines two Glide keys into one, so both feed a single disk cache digest and both decide
 * equality; GlideImageLoader.getCacheFile builds one from a URL and an empty signature to name a
 * cache entry.
 */
package com.norraVik.misc.imageEngine;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class ComboKey implements Key{

    private final Key first, second;

    public ComboKey(Key _first, Key _second){
        this.second = _second;
        this.first = _first;
    }

    /**
     * 目标是进行散列类的合并操作，最好是保证相关性的操作
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest md) {
        // Order matters: first is fed before second, so swapping the keys gives a different
        // digest.
        first.updateDiskCacheKey(md);  second.updateDiskCacheKey(md);
    }


    @Override
    public boolean equals(Object o)  {
        boolean bb = false;
        if((o instanceof ComboKey)){
            ComboKey cc= (ComboKey)o;
            if(first.equals(cc.first)&& second.equals(cc.second)){
                bb = true;
            }
        }
        return bb;
    }

    /**
     * equals 为true时，hashcode相同
     */
    @Override
    public int hashCode() {
        // Example: part hashes 2 and 5 give 2*31+5 = 67.
        return first.hashCode()*31 + second.hashCode();
    }
}
