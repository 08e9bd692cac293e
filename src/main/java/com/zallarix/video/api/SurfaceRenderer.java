/*
 * Declares a renderer that draws onto a SurfaceView with rotation and scale settings and a pause,
 * resume and stop lifecycle. A callback reports state changes, error codes and raw frames.
 */
package com.zallarix.video.api;

import android.view.SurfaceView;

import com.zallarix.video.frame.RawFrame;

public interface SurfaceRenderer {

    void setSurfaceView(SurfaceView view);

    void setCallback(RendererCallback callback);

    void clearSurface();

    void setRotation(int rotation);

    void setScaleMode(int scaleMode);

    void stop();

    int getState();

    void pause();

    void resume();

    void release();

    void reset();

    interface RendererCallback {

        void onStateChanged(int state);

        void onError(int err);

        void onFrame(RawFrame rawFrame);
    }
}
