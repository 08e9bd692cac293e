/*
 * Callbacks for a ready bitmap, an error with video path and duration, count and range changes,
 * and flash on or off.
 */
package com.zallarix.videomodule.camera;

import android.graphics.Bitmap;

public interface VideoEventListener {

      void onBitmapReady(Bitmap bitmap);

      void onError(String videoPath, int duration);

      void onCountChanged(int type);

      void onRangeChanged(int startMillisecond, int stopMillisecond);

      void onFlashChanged(boolean on);

}
