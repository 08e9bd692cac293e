/*
 * Loads avatar images into views through ImageEngine, and each view method first returns early
 * when the activity is null or, from API 17 on, already destroyed. Bitmap requests from a Uri are
 * center-cropped and circle-cropped, and loadHeadFromUri also applies rounded corners in pixels;
 * on failure it shows the placeholder and logs the Uri. loadHeadAsync delivers a drawable through
 * a callback instead of a view. getCacheFile looks up a URL's file in the same directory
 * DiskCacheModule configures.
 */
package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.EmptySignature;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;

import java.io.File;

public class GlideImageLoader extends HeadImageEngine {

    /**
     * Glide's disk cache directory, under the app's cache folder. DiskCacheModule and getCacheFile
     * must use the same one.
     */
    public static String getImageCacheDir() {
        // Plain concatenation: the CACHE path must already end with a separator, or the name image
        // is appended to the last folder name.
        return MainApp.getInstance().getPathManager().getPath("CACHE") + "image";
    }


    public GlideImageLoader(Context context)
    {
        super(context);
    }


    @Override
    public void showHeadFromUri(BaseActivity activity, ImageView imgView, Uri headUri, int defaultHead)
    {
        //activity是否被调用finish
        if(activity==null||( Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1&&activity.isDestroyed())){
            return ;
        }


        ImageEngine.with(activity).asBitmap().loadUri(headUri)
                .placeholderRes(defaultHead)
                .centerCrop()
                .circleCrop()
                .into(imgView);

    }

    @Override
    public void loadHeadFromUri(BaseActivity activity, final ImageView imgView, final Uri headUri, final Drawable placeholder, final int radiusDP)
    {
        //activity是否被调用finish
        if (activity == null || ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) ) {
            return;
        }

        // Converts dp to pixels, and the cast truncates: 5 dp at density 2.75 gives 13.75, so 13
        // px.
        final int radius = (int)(radiusDP * activity.getResources().getDisplayMetrics().density );
        ImageEngine.with(activity).asBitmap().loadUri(headUri)
                .placeholder(placeholder)
                .centerCrop()
                .circleCrop()
                .transform(new RoundedCorners(radius))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The placeholder is set by hand because returning true below tells Glide
                        // the failure was handled, so Glide does not apply its own error handling
                        // to the target.
                        if (placeholder != null  && imgView != null ) {
                            imgView.setImageDrawable(placeholder);
                        }
                        // A null Uri still fails here but writes nothing to the log.
                        if (headUri != null) {
                            final String msg = "loadImageWithCorner : onLoadFailed=" + headUri.toString();
                            Logger2.error(msg);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the bitmap into the view as usual.
                        return false;
                    }
                })
                .into(imgView);

    }



    @Override
    public void showHeadByType(BaseActivity activity, ImageView imageView, int resourceId)
    {
        if (activity == null || ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() ) ) {
            return;
        }

        ImageEngine.with(activity)
                .asDrawable()
                .loadResourceId(Integer.valueOf(resourceId))
                .centerCrop()
                .circleCrop()
                .into(imageView);
    }


    @Override
    public void loadHeadAsync(BaseActivity activity, String headPath, final Callback2<Drawable> callback)
    {
        //activity是否被调用finish
        if(activity==null||( Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1&&activity.isDestroyed())){
            return ;
        }

        // Like the activity check above, a null or empty path returns without ever calling back.
        if(TextUtils.isEmpty(headPath)){
            return;
        }

        // Uses the context held by the parent engine, not the activity passed in.
        ImageEngine.with(context)
                .asDrawable()
                .loadString(headPath)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // With a null callback the load still runs and the result is dropped.
                        if (null != callback)
                            callback.onResult(toRoundedDrawable(context, resource));
                    }
                });
    }


    @Nullable
    @Override
    public File getCacheFile(String dataModel){
        // Null or empty input returns null without opening the cache.
        if(TextUtils.isEmpty(dataModel)) return null;

        File cacheFile = null;
        // The URL key plus an empty signature is hashed by SafeKeyGenerator into the entry name
        // DiskLruCache uses, so an image saved under any other signature is not found.
        ComboKey key = new ComboKey(new GlideUrl(dataModel), EmptySignature.obtain());
        SafeKeyGenerator safeKey = new SafeKeyGenerator();
        String keystring = safeKey.getSafeKey(key);

        try {
            // Opened with app version 1, one value per entry and the same 250 MB limit
            // DiskCacheModule sets.
            DiskLruCache diskLruCache = DiskLruCache.open(new File(getImageCacheDir()), 1, 1, 250 * 1024 * 1024);
            DiskLruCache.Value cache;
            try {
                cache = diskLruCache.get(keystring);
            } finally {
                // Closed in finally so the cache is released even when get throws.
                diskLruCache.close();
            }
            // No entry means the URL was never cached or has been evicted, and null is returned.
            if (cache != null) {
                cacheFile = cache.getFile(0);
            }
        }catch (Exception e){
            // Any failure, such as an unreadable directory, is printed and null is returned.
            e.printStackTrace();
        }
        return cacheFile;
    }

}
