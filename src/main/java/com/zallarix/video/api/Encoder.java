/*
 * Declares the video encoding contract. Callers configure bitrate and frame rate, then start and
 * feed raw frames. Encoded bytes come back through the callback with a key-frame flag and the
 * frame size.
 */
package com.zallarix.video.api;

import com.zallarix.video.frame.RawFrame;

public interface Encoder {

    interface EncodedDataCallback {
        void onEncoded(byte[] data, int len , boolean keyFrame, int width, int height);
    }

    void configure(int bitrate, int fps);

    void start();

    void release();

    boolean isRunning();

    void setCallback(EncodedDataCallback callback);

    void encode(RawFrame frame);

    /**
     * Makes the next encoded frame a key frame.
     */
    void requestKeyFrame();
}
