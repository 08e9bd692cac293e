package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.h;

/**
 * Request builder whose option setters keep the stored options as ImageOptions2, so they can be
 * cast.
 */
public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.g<TranscodeType> implements Cloneable {

    /**
     * Package-private. Builders are created by ImageRequestManager.asType.
     */
    ImageRequestBuilder(@NonNull Glide glide, @NonNull h requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }


    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholder(@Nullable Drawable v) {
        // If the current options are not yet ImageOptions2, they are first copied into a new one.
        // Either way the result goes back into super.b, so later calls take the first branch.
        if(a() instanceof ImageOptions2){
            super.b = ((ImageOptions2)a()).setPlaceholder(v);
        }else{
            super.b =   new ImageOptions2().apply(super.b).setPlaceholder(v);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholderRes(@DrawableRes int placeholderId) {

        // Same wrap-then-set pattern as placeholder.
        if(a() instanceof ImageOptions2){
            super.b = ((ImageOptions2)a()).setPlaceholderRes(placeholderId);
        }else{
            super.b = new ImageOptions2().apply(super.b).setPlaceholderRes(placeholderId);
        }
        return this;
    }


    @CheckResult
    public ImageRequestBuilder<TranscodeType>   centerCrop() {

        // Same wrap-then-set pattern. Calling order decides which crop or transform is applied
        // last.
        if(a() instanceof ImageOptions2){
            super.b = ((ImageOptions2)a()).centerCrop();
        }else{
            super.b =   new ImageOptions2().apply(super.b).centerCrop();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType>   transform(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {

        // Same wrap-then-set pattern as placeholder.
        if(a() instanceof ImageOptions2){
            super.b = ((ImageOptions2)a()).setTransformation(transformation);
        }else{
            super.b =   new ImageOptions2().apply(super.b).setTransformation(transformation);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> circleCrop()
    {
        // Same wrap-then-set pattern as placeholder.
        if(a() instanceof ImageOptions2){
           super.b = ((ImageOptions2)a()).circleCrop();
        }else{
            super.b =   new ImageOptions2().apply(super.b).circleCrop();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.e options) {
        // Unlike the setters above, this leaves wrapping to the parent. The cast relies on the
        // parent returning this builder.
        return  (ImageRequestBuilder)super.a(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.d<TranscodeType> listener) {
        return (ImageRequestBuilder)super.a(listener);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {

        // The typed load overloads all forward to the parent. The model may be null.
        return (ImageRequestBuilder)super.a(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadString(@Nullable String model){
        return  (ImageRequestBuilder) super.a(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadUri(@Nullable Uri model){
        return  (ImageRequestBuilder) super.a(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId){
        return  (ImageRequestBuilder) super.a(resourceId);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> copy() {
        // The cast relies on the copy keeping the ImageRequestBuilder class.
        return  (ImageRequestBuilder<TranscodeType>) super.b();
    }

}
