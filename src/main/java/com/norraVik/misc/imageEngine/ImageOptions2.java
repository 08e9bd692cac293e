/*
 * Wraps Glide's RequestOptions so each setter returns ImageOptions2 and chains stay typed for
 * ImageRequestBuilder. Every method forwards to the matching parent call and casts the result,
 * which works because the parent returns the same object or a clone of it, both of this class.
 */
package com.norraVik.misc.imageEngine;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * 请求配置，各方法返回本类型以便链式调用
 */
public final class ImageOptions2 extends RequestOptions implements Cloneable{

  @CheckResult
  @NonNull
  public final ImageOptions2 setAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
      // Maps to sizeMultiplier, which scales the decoded size rather than transparency: 0.5 for a
      // 400x300 target loads at 200x150.
      return (ImageOptions2)super.sizeMultiplier(alpha);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setUseAnimation(boolean useAnimation){
      // Maps to useAnimationPool, which chooses the executor for animated resources.
      return (ImageOptions2) super.useAnimationPool(useAnimation);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
      return (ImageOptions2)super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setPriority(@NonNull Priority priority) {
      return (ImageOptions2)super.priority(priority);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setPlaceholder(@Nullable Drawable placeholderDrawable) {
      return (ImageOptions2)super.placeholder(placeholderDrawable);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setPlaceholderRes(@DrawableRes int placeholderId) {
      return (ImageOptions2)super.placeholder(placeholderId);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setSkipMemoryCache(boolean skipMemoryCache) {
      return (ImageOptions2)super.skipMemoryCache(skipMemoryCache);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setOverrideSize(int width, int height) {
      // Sizes are in pixels and replace the size Glide would take from the target.
      return (ImageOptions2)super.override(width, height);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setSignature(@NonNull Key signature) {
      return (ImageOptions2)super.signature(signature);
  }

  /** Returns a copy of these options. */
  @CheckResult
  @NonNull
  public final ImageOptions2 copy() {
      // The clone is unlocked, so it can be changed without touching options already given to a
      // request.
      return (ImageOptions2)super.clone();
  }

  @CheckResult
  @NonNull
  public final <T> ImageOptions2 setOption(@NonNull Option<T> option, @NonNull T value) {
      // The value type must match the option's type; setting the same option twice keeps the last
      // value.
      return (ImageOptions2)super.set(option, value);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setResourceClass(@NonNull Class<?> resourceClass) {
      // Limits decoding to the given resource class.
      return (ImageOptions2)super.decode(resourceClass);
  }


  @CheckResult
  @NonNull
  public final ImageOptions2 setDownsample(@NonNull DownsampleStrategy strategy) {
      return (ImageOptions2)super.downsample(strategy);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 dontTransform() {
      // Clears transformations set earlier in this chain.
      return (ImageOptions2)super.dontTransform();
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 dontAnimate() {
      return (ImageOptions2)super.dontAnimate();
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 centerCrop() {
      return (ImageOptions2)super.centerCrop();
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 fitCenter() {
      return (ImageOptions2)super.fitCenter();
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 setTransformation(@NonNull Transformation<Bitmap> transformation) {
      // Replaces the Bitmap transformation; centerCrop and circleCrop set it too, so whichever of
      // them is called last decides the result.
      return (ImageOptions2)super.transform(transformation);
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 circleCrop() {
      return (ImageOptions2)super.circleCrop();
  }

  @CheckResult
  @NonNull
  public final ImageOptions2 apply(@NonNull RequestOptions options) {
      // Merges the given options over these; the builder uses it on a fresh ImageOptions2 to copy
      // plain RequestOptions.
      return (ImageOptions2)super.apply(options);
  }

  @NonNull
  public final ImageOptions2 optionalCenterCrop() {
      // The optional form applies the crop only to resource types that support it and skips others
      // without failing.
      return (ImageOptions2)super.optionalCenterCrop();
  }

  @NonNull
  public final ImageOptions2 optionalFitCenter() {
      return (ImageOptions2)super.optionalFitCenter();
  }
}
