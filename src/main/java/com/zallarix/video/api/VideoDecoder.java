/*
 * Declares a decoder that takes received frames between start and stop. It reports decoded I420
 * frames, size changes and error codes through a callback.
 */
package com.zallarix.video.api;

import com.zallarix.video.frame.I420Frame;
import com.zallarix.video.frame.ReceiveFrame;

public interface VideoDecoder {

    void start();

    void setCallback(DecoderCallback callback);

    void decode(ReceiveFrame frame);

    void stop();

    boolean isRunning();

    interface DecoderCallback {

        void onError(int err);

        void onSizeChanged(int width, int height);

        void onFrame(I420Frame i420Frame);
    }
}
