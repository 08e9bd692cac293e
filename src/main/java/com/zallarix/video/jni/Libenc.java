package com.zallarix.video.jni;

/**
 * x264 software encoder of the dymediasdk native library. Set the output size, fps, gop, bitrate
 * and preset, then openSoftEncoder; each encode call writes the H.264 bytes of one frame into
 * the output buffer and reports their size through X264EncodeCallBack.onSoftEncodedData.
 */
public class Libenc {

    static {
        System.loadLibrary("dymediasdk");
    }

    public interface X264EncodeCallBack {
        void onSoftEncodedData(int size, long timeStamp, boolean key);
    }

    private X264EncodeCallBack callBack;

    public void setCallBack(X264EncodeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Called from native code after each encoded frame.
     */
    private void onSoftEncodedData(int size, long timeStamp, boolean key) {
        if (callBack != null) {
            callBack.onSoftEncodedData(size, timeStamp, key);
        }
    }

    public native void setOutputResolution(int width, int height);

    public native void setEncoderFps(int fps);

    public native void setEncoderGop(int gop);

    public native void setEncoderBitrate(int bitrate);

    public native void setEncoderPreset(String preset);

    public native boolean openSoftEncoder();

    public native void closeSoftEncoder();

    /**
     * Encodes one I420 frame of width x height into out.
     */
    public native int encode(byte[] yuv, byte[] out, int width, int height, long timeStamp);
}
