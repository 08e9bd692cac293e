/*
 * Pooled holder for one frame of width*height*3/2 bytes, together with its size, rotation,
 * mirroring and timestamp. obtain reuses a pooled frame when one exists. setData copies the
 * caller's bytes into the frame's own array and reallocates only when the size changes.
 */
package com.zallarix.record.utils;

public class YuvFrame {
    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public boolean mirrored;
    public long timestamp;

    private static Pools.SynchronizedPool<YuvFrame> pool = new Pools.SynchronizedPool<YuvFrame>();
    private static Object lock = new Object();

    public static YuvFrame obtain() {
        synchronized (lock){
            YuvFrame frame = pool.acquire();
            if (frame == null) {
                frame = new YuvFrame();
            }
            return frame;
        }
    }

    public static void clearPool(){
        synchronized (lock){
            pool.clear();
        }
    }


    public YuvFrame() {
    }

    public void setData(final byte[] data, final int width, final int height, final int rotation,
                        final boolean mirrored) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.mirrored = mirrored;
        // One and a half bytes per pixel: 640x480 gives 460800. The source array must hold at
        // least this many bytes, or arraycopy throws.
        final int size = width * height * 3 / 2;
        if (this.data == null || this.data.length != size) {
            this.data = new byte[size];
        }
        System.arraycopy(data, 0, this.data, 0, size);
    }

    /**
     * Clears nothing, and setData never sets timestamp, so a reused frame keeps its old fields
     * until they are overwritten; releasing the same frame twice throws.
     */
    public void recycle(){
        synchronized (lock){
            pool.release(this);
        }
    }
}
