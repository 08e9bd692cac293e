package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.norraVik.core.MainApp;

/**
 * Configures the image disk cache location and size limit.
 */
public class DiskCacheModule extends com.bumptech.glide.b.a{

    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.e builder) {
        // 250*1024*1024 = 262,144,000 bytes. GlideImageLoader.getCacheFile opens the same
        // directory with the same limit, so change both together.
        super.a(context, builder);
        // 250MB 磁盘缓存
        builder.a(new com.bumptech.glide.load.engine.b.d((MainApp.getInstance().getPathManager().getImageCacheDir())
                    ,250*1024*1024));

    }

    @Override
    public void a(@NonNull Context applicationContext, @NonNull Glide glide, @NonNull Registry registry) {
        super.a(applicationContext, glide, registry);
    }
}
