package com.zallarix.video.jni;

/**
 * H.264 software decoder of the dymediasdk native library. One decoder at a time, sized by
 * initDecoder.
 */
public class Libdec {

    static {
        System.loadLibrary("dymediasdk");
    }

    public static native int initDecoder(int width, int height);

    public static native int releaseDecoder();

    /**
     * Decodes length bytes of data into out as I420. Returns the picture size in bytes, or 0 or
     * less when the data gave no picture.
     */
    public static native int decodeH264Frame(byte[] data, int length, byte[] out);
}
