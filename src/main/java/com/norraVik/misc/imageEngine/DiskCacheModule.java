/*
 * Glide app module that replaces the default disk cache with a DiskLruCache stored in
 * GlideImageLoader.getImageCacheDir(); component registration is left to the parent.
 */
package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.norraVik.core.MainApp;

public class DiskCacheModule extends AppGlideModule{

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // After the parent's defaults, the limit is 250*1024*1024 = 262,144,000 bytes, the same
        // limit getCacheFile uses when it opens this directory.
        super.applyOptions(context, builder);
        // 250MB 磁盘缓存
        builder.setDiskCache(new DiskLruCacheFactory((GlideImageLoader.getImageCacheDir())
                    ,250*1024*1024));

    }

    @Override
    public void registerComponents(@NonNull Context applicationContext, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(applicationContext, glide, registry);
    }
}
