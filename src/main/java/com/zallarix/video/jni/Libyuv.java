package com.zallarix.video.jni;

/**
 * libyuv conversions of the dymediasdk native library: camera NV21 into the encoder's layout,
 * rotated by angle (mirrored for the front camera) and scaled to dstWidth x dstHeight.
 */
public class Libyuv {

    static {
        System.loadLibrary("dymediasdk");
    }

    public static native boolean NV21ToI420(byte[] src, int width, int height, boolean frontCamera,
            int angle, byte[] dst, int dstWidth, int dstHeight);

    public static native boolean NV21ToNV12(byte[] src, int width, int height, boolean frontCamera,
            int angle, byte[] dst, int dstWidth, int dstHeight);
}
