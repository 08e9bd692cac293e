/*
 * Pooled holder for a raw camera frame that goes into the encoder's queue: its data, rotation
 * angle and key-frame flag. reset hands it back for reuse.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.Pools;

public class RawFrame extends BaseFrame {
    private byte[] data;
    private int angle;
    private boolean keyFrame;
    private static Pools.SynchronizedPool<RawFrame> pool = new Pools.SynchronizedPool<>();

    public static synchronized RawFrame obtain() {
        RawFrame frame = pool.acquire();
        if (frame != null) {
            return frame;
        }
        frame = new RawFrame();
        return frame;
    }


    /**
     * 获取原始数据
     * @param data 原始数据
     * @param width 原始数据宽
     * @param height 原始数据高
     * @param angle 原始数据需要旋转的角度
     * @param keyFrame 是否关键帧
     */
    public void fill(byte[] data, int width, int height, int angle, boolean keyFrame) {
        // Reuses the array while the size is unchanged. A new size allocates width×height×3/2
        // bytes, so 640×480 gives 460800.
        if (this.data == null || width != this.width || height != this.height) {
            // 只有相同的大小才使用复用，否则重新初始化对象
            this.width = width;
            this.height = height;
            this.data = new byte[width * height * 3 / 2];
        }
        this.keyFrame = keyFrame;
        this.angle = angle;
        // Copies data.length bytes, so the source may not be longer than width×height×3/2.
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public byte[] getData() {
        return data;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }

    @Override
    public synchronized void reset() {
        // Fields and data are kept, and the next fill overwrites them.
        pool.release(this);
    }

}
