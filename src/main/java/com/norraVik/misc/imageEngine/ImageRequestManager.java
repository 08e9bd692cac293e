package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out ImageRequestBuilder and stores default options as ImageOptions2.
 */
public class ImageRequestManager extends RequestManager {


    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestTracker, @NonNull Context context)
    {
        super(glide, lifecycle, requestTracker, context);
    }

    // 父类创建请求时也走 asType，使 asBitmap/asDrawable 得到 ImageRequestBuilder
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class resourceClass) {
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
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }


    /**
     * Returns a request builder that will attempt to decode the resource data as a bitmap.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // The cast holds only because the parent builds through the overridden as(Class).
        return (ImageRequestBuilder<Bitmap>)super.asBitmap();
    }

    /**
     * Returns a request builder that will decode the resource data as a {@link Drawable}.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Sets the default options, wrapping them in {@link ImageOptions2} if needed.
     *
     * @param requestOptions The options to apply.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Wrapping keeps the stored defaults an ImageOptions2, so later casts to that type
        // succeed.
        if(!( requestOptions instanceof  ImageOptions2)){
            super.setRequestOptions(new ImageOptions2().apply(requestOptions));
        }else{
            super.setRequestOptions(requestOptions);
        }
    }
}
