/*
 * Pools frames made of three byte planes, one full-size and two quarter-size, for the single video
 * size held in static fields. obtain empties the pool when the requested size changes, and reset
 * returns a frame only if it still matches. As a result, every pooled frame has the current
 * dimensions.
 */
package com.zallarix.video;

import com.zallarix.video.frame.BaseFrame;
import com.zallarix.video.util.Pools;

public class YUVFrame extends BaseFrame {

    public byte[] y;
    public byte[] u;
    public byte[] v;

    private static final Pools.SynchronizedPool<YUVFrame> mPool = new Pools.SynchronizedPool<>();
    private static int VIDEO_WIDTH = 0;
    private static int VIDEO_HEIGHT = 0;

    public static YUVFrame obtain(int width, int height) {
        if (width != VIDEO_WIDTH || height != VIDEO_HEIGHT) {
            mPool.clear();
            VIDEO_WIDTH = width;
            VIDEO_HEIGHT = height;
        }
        YUVFrame frame = mPool.acquire();
        if (frame == null) {
            frame = new YUVFrame();
        }
        return frame;
    }

    public YUVFrame() {
        this.width = VIDEO_WIDTH;
        this.height = VIDEO_HEIGHT;
        int size = this.width * this.height;
        y = new byte[size];
        // Example: 640x480 gives 307200 bytes for y and 76800 bytes each for u and v.
        u = new byte[size / 4];
        v = new byte[size / 4];
    }

    @Override
    public void reset() {
        if (this.width == VIDEO_WIDTH && this.height == VIDEO_HEIGHT) {
            mPool.release(this);
        }
    }
}
