/*
 * Entry point for image requests: passes the context or activity to Glide and casts the manager it
 * returns to ImageRequestManager, which throws ClassCastException unless Glide builds that
 * subclass.
 */
package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * 封装多项能力
 */
public final class ImageEngine {

  /** Returns the ImageRequestManager for the given context */
  @NonNull
  public static ImageRequestManager with(@NonNull Context context) {
      return (ImageRequestManager)Glide.with(context);
  }


  @NonNull
  public static ImageRequestManager with(@NonNull FragmentActivity activity) {
      return (ImageRequestManager)Glide.with(activity);
  }


}
