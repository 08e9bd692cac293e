/*
 * Pooled I420 frame with separate Y, U and V planes. Frames are reused only while the requested
 * size stays the same, and a size change empties the pool.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.Pools;

public class I420Frame extends BaseFrame {
    public byte[] yPlane;
    public byte[] uPlane;
    public byte[] vPlane;

    private static final Pools.SynchronizedPool<I420Frame> pool = new Pools.SynchronizedPool<>();

    private static int lastWidth;
    private static int lastHeight;

    public static I420Frame obtain(int width, int height) {
        if (width != lastWidth || height != lastHeight) {
            // 只有相同的大小才使用复用
            pool.clear();
            lastWidth = width;
            lastHeight = height;
        }
        I420Frame data = pool.acquire();
        if (data != null) {
            return data;
        }
        data = new I420Frame();
        return data;
    }

    /**
     * The sizes come from the last obtain call, not from arguments. For example, 640×480 gives a
     * 307200-byte Y plane and 76800-byte U and V planes.
     */
    public I420Frame() {
        this.width = lastWidth;
        this.height = lastHeight;
        int size = width * height;
        yPlane = new byte[size];
        uPlane = new byte[size / 4];
        vPlane = new byte[size / 4];
    }

    public void fill(final byte[] picture) {
        if (picture == null || picture.length == 0) {
            return;
        }
        // The source must be a contiguous I420 picture of at least width×height×3/2 bytes, Y then
        // U then V.
        System.arraycopy(picture, 0, yPlane, 0, yPlane.length);
        System.arraycopy(picture, yPlane.length, uPlane, 0, uPlane.length);
        System.arraycopy(picture, yPlane.length+uPlane.length, vPlane, 0, vPlane.length);
    }

    @Override
    public void reset() {
        // Frames of an older size are not pooled and are left to the garbage collector. Fields are
        // not cleared.
        if (width == lastWidth && height == lastHeight) {
            pool.release(this);
        }
    }

}
