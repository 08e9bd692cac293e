/*
 * Encodes NV21 frames to H.264 in software through the native Libenc wrapper with the ultrafast
 * preset. Each frame is converted to I420 in i420Buffer and encoded into the inherited yuvBuffer.
 * onSoftEncodedData then passes that array to the callback with the size it reports. One shared
 * lock keeps encoding, key-frame reopening and closing from overlapping.
 */
package com.zallarix.video.encoder;

import com.zallarix.video.jni.Libenc;
import com.zallarix.video.jni.Libyuv;
import com.zallarix.video.util.LogManager;

@SuppressWarnings("unused")
public class SoftEncoder extends VideoEncoder implements Libenc.X264EncodeCallBack {

    private final String preset = "ultrafast";
    private volatile boolean opened = false;
    private Libenc encoder;
    private Object lock = new Object();
    private byte[] i420Buffer = null;
    public SoftEncoder() {
        LogManager.info("SoftEncoder", "SoftEncoder");
        encoder = new Libenc();
        encoder.setCallBack(this);
    }

    @Override
    public void configure(int bitrate, int fps) {
        super.configure(bitrate, fps);
        // Sized for I420 at the fixed output size, so 544×960 gives 783360 bytes; configure must
        // run before start.
        int size = width * height * 3 / 2;
        if (i420Buffer == null || i420Buffer.length != size) {
            i420Buffer = new byte[size];
        }
    }

    @Override
    public void start() {
        encoder.setOutputResolution(width, height);
        encoder.setEncoderFps(frameRate);
        encoder.setEncoderGop(gopSize);
        encoder.setEncoderBitrate(bitrate);
        encoder.setEncoderPreset(preset);
        // The encode thread starts only if the native encoder opens. After a failed open isRunning
        // stays false and encode drops every frame.
        opened = encoder.openSoftEncoder();
        if (opened) {
            super.start();
        } else {
            LogManager.error("SoftEncoder", "openSoftEncoder faild! code:" + opened);
        }

    }

    @Override
    public void stop() {
        // The flag drops first so that encodeFrame's check fails; closing under the lock waits for
        // any encode in progress to finish.
        super.stop();
        if (opened) {
            synchronized (lock) {
                LogManager.info("SoftEncoder", "[stop]");
                opened = false;
                encoder.closeSoftEncoder();
            }
        }

    }

    /**
     * A freshly opened x264 encoder starts with an IDR frame, so the encoder is reopened.
     */
    @Override
    public void requestKeyFrame() {
        synchronized (lock) {
            if (opened) {
                encoder.closeSoftEncoder();
                opened = encoder.openSoftEncoder();
            }
        }
    }

    @Override
    public void onSoftEncodedData(int size, long timeStamp, boolean key) {
        if (callback != null) {
            // The encoded bytes are in yuvBuffer, the output array given to encoder.encode, and
            // size counts from its start.
            callback.onEncoded(yuvBuffer, size, key, width, height);
        }
    }

    @Override
    protected void encodeFrame(byte[] data, int width, int height, long timestamp, int angle, boolean frontCamera) {
        synchronized (lock) {
            if (isRunning() && opened) {
                // Converts to the configured output size before encoding; a failed conversion
                // skips the frame.
                if (Libyuv.NV21ToI420(data, width, height, frontCamera, angle, i420Buffer, this.width, this.height)) {
                    encoder.encode(i420Buffer, yuvBuffer, this.width, this.height, timestamp);
                }
            }
        }
    }

    @Override
    public void release() {
        stop();
        LogManager.info("SoftEncoder", "release");
    }
}
