/*
 * Request builder that keeps its options as ImageOptions2 so placeholder, crop and transform calls
 * chain with this builder's own type. The option setters share one pattern: they replace the
 * builder's requestOptions field and return the builder itself, so no new builder is made. The
 * load, listener and apply methods forward to Glide's RequestBuilder and cast its result back.
 */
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private: builders are made by ImageRequestManager.asType.
     */
    ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }


    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholder(@Nullable Drawable v) {
        // If the current options are not yet ImageOptions2, they are first copied into a new one.
        // Either way the result goes back into super.requestOptions, so later calls take the first branch.
        if(getMutableOptions() instanceof ImageOptions2){
            super.requestOptions = ((ImageOptions2)getMutableOptions()).setPlaceholder(v);
        }else{
            // Example: options holding only a disk cache strategy become an ImageOptions2 holding
            // that strategy plus the placeholder.
            super.requestOptions =   new ImageOptions2().apply(super.requestOptions).setPlaceholder(v);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholderRes(@DrawableRes int placeholderId) {

        if(getMutableOptions() instanceof ImageOptions2){
            super.requestOptions = ((ImageOptions2)getMutableOptions()).setPlaceholderRes(placeholderId);
        }else{
            super.requestOptions = new ImageOptions2().apply(super.requestOptions).setPlaceholderRes(placeholderId);
        }
        return this;
    }


    @CheckResult
    public ImageRequestBuilder<TranscodeType>   centerCrop() {

        if(getMutableOptions() instanceof ImageOptions2){
            // Same two branches as placeholder; in the else branch apply copies every earlier
            // setting before the crop is added, so nothing set before is lost.
            super.requestOptions = ((ImageOptions2)getMutableOptions()).centerCrop();
        }else{
            super.requestOptions =   new ImageOptions2().apply(super.requestOptions).centerCrop();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType>   transform(@NonNull Transformation<Bitmap> transformation) {

        if(getMutableOptions() instanceof ImageOptions2){
            // Sets the Bitmap transformation, replacing any crop set earlier on this builder, so
            // among centerCrop, circleCrop and transform the last one called wins.
            super.requestOptions = ((ImageOptions2)getMutableOptions()).setTransformation(transformation);
        }else{
            super.requestOptions =   new ImageOptions2().apply(super.requestOptions).setTransformation(transformation);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> circleCrop()
    {
        if(getMutableOptions() instanceof ImageOptions2){
           super.requestOptions = ((ImageOptions2)getMutableOptions()).circleCrop();
        }else{
            super.requestOptions =   new ImageOptions2().apply(super.requestOptions).circleCrop();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> apply(@NonNull RequestOptions options) {
        // The parent returns this same builder, so the raw cast keeps the type.
        return  (ImageRequestBuilder)super.apply(options);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        return (ImageRequestBuilder)super.listener(listener);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {

        // Glide chooses the loader from the model's runtime class, so a Uri passed here loads the
        // same as through loadUri.
        return (ImageRequestBuilder)super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadString(@Nullable String model){
        return  (ImageRequestBuilder) super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadUri(@Nullable Uri model){
        return  (ImageRequestBuilder) super.load(model);
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId){
        return  (ImageRequestBuilder) super.load(resourceId);
    }

    @CheckResult
    public ImageRequestBuilder<TranscodeType> copy() {
        // The clone copies the builder and its options, so changes to the copy do not reach this
        // one.
        return  (ImageRequestBuilder<TranscodeType>) super.clone();
    }

}
