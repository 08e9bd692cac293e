package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.h;
import com.bumptech.glide.manager.l;

/**
 * Request manager that hands out ImageRequestBuilder and stores default options as ImageOptions2.
 */
public class ImageRequestManager extends h {


    public ImageRequestManager(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.h lifecycle, @NonNull l requestTracker, @NonNull Context context)
    {
        super(glide, lifecycle, requestTracker, context);
    }

    // 父类创建请求时也走 asType，使 asBitmap/asDrawable 得到 ImageRequestBuilder
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.g a(@NonNull Class resourceClass) {
        // Without this override, the casts in asBitmap and asDrawable would throw
        // ClassCastException.
        return asType(resourceClass);
    }

    /**
     * Returns a request builder to load the given {@link Class resourceClass}.
     *
     * @param resourceClass The type of resource that will be loaded.
     */

    @CheckResult
    @NonNull
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }


    /**
     * Returns a request builder that will attempt to decode the resource data as a bitmap.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // The cast holds only because the parent builds through the overridden a(Class).
        return (ImageRequestBuilder<Bitmap>)super.f();
    }

    /**
     * Returns a request builder that will decode the resource data as a {@link Drawable}.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.g();
    }

    /**
     * Sets the default options, wrapping them in {@link ImageOptions2} if needed.
     *
     * @param requestOptions The options to apply.
     */
    @Override
    protected void a(@NonNull com.bumptech.glide.request.e requestOptions) {
        // Wrapping keeps the stored defaults an ImageOptions2, so later casts to that type
        // succeed.
        if(!( requestOptions instanceof  ImageOptions2)){
            super.a(new ImageOptions2().apply(requestOptions));
        }else{
            super.a(requestOptions);
        }
    }
}
