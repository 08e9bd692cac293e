/*
 * Base class for the encoders. It holds bitrate, frame rate, output size and callback, and runs a
 * background thread that paces encoding. encode queues incoming frames and keeps only the two
 * newest. The thread polls one frame per interval and hands its data, elapsed time and angle to
 * the subclass's encodeFrame. Frames return to their pool through reset once they are dropped or
 * encoded. configure must come before start so that yuvBuffer exists.
 */
package com.zallarix.video.encoder;

import com.zallarix.video.api.Encoder;
import com.zallarix.video.frame.RawFrame;
import com.zallarix.video.util.DeviceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class VideoEncoder implements Encoder {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EncodeMode {
        int ENCODE_AUTO = 0;
        int ENCODE_SOFT = 1;
        int ENCODE_HARD = 2;
    }

    private final int encodeMode = EncodeMode.ENCODE_HARD;
    private long startTimeMs;
    private int frameIntervalMs = 60;
    protected int bitrate = 1228800;
    protected int frameRate = 24;
    protected int gopSize = frameRate;
    private Thread encodeThread;
    private volatile boolean running = false;
    private ConcurrentLinkedQueue<RawFrame> frameQueue = new ConcurrentLinkedQueue<>();
    protected byte[] yuvBuffer = null;
    protected int width = 544;
    protected int height = 960;
    protected EncodedDataCallback callback;

    public static Encoder create(@EncodeMode int encodeMode) {
        // Auto and hard modes fall back to the software encoder when the device lacks hardware
        // support; ENCODE_SOFT always gets SoftEncoder.
        if ((encodeMode == EncodeMode.ENCODE_AUTO || encodeMode == EncodeMode.ENCODE_HARD) && DeviceUtils.isHardEncoderSupported()) {
            // 判断硬编是否可用
            return new HardEncoder();
        } else {
            return new SoftEncoder();
        }
    }

    @Override
    public void configure(int bitrate, int fps) {
        // Input is in kilobits, so 1200 gives 1228800 bits per second, the default.
        this.bitrate = bitrate * 1024;  // 目标值（bit）
        this.frameRate = fps;
        this.gopSize = fps; // 这里保证GOP是FPS一致，即1S一个关键帧，可根据实际情况设置为2*FPS、3*FPS
        // Integer division: 24 fps gives 41 ms, and fps 0 throws ArithmeticException.
        this.frameIntervalMs = 1000 / frameRate;
        // Width and height keep their defaults here, so the buffer is 544×960×3/2 = 783360 bytes.
        int size = width * height * 3 / 2;
        if (yuvBuffer == null || yuvBuffer.length != size) {
            yuvBuffer = new byte[size];
        }
    }

    @Override
    public void start() {
        running = true;
        // Timestamps handed to encodeFrame are measured from this moment.
        startTimeMs = System.currentTimeMillis();
        encodeThread = new Thread(encodeTask);
        encodeThread.start();
    }

    public void stop() {
        // Only clears the flag; the thread finishes its current sleep and then empties the queue.
        running = false;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void setCallback(EncodedDataCallback callback) {
        this.callback = callback;
    }

    private void trimQueue(ConcurrentLinkedQueue<RawFrame> queue, int size) {
        // Frames removed here are reset, which returns them to their pool; a size of 0 empties the
        // queue.
        while(queue.size() > size) {
            RawFrame frame = queue.poll();
            frame.reset();
        }
    }

    /**
     * 编码  *注：考虑设备兼容性问题，编码器仅接受NV21输入格式
     * @param frame 原数据
     */
    @Override
    public final void encode(RawFrame frame) {
        if (!isRunning()) {
            // Frames that arrive while stopped go straight back to the pool.
            frame.reset();
        } else {
            frameQueue.add(frame);
            // Keeps latency bounded: when encoding falls behind, the oldest queued frames are
            // dropped.
            trimQueue(frameQueue, 2);
        }
    }

    private Runnable encodeTask = new Runnable() {
        @Override
        public void run() {
            while (running) {
                long sleepMs = frameIntervalMs;
                RawFrame raw = frameQueue.poll();
                if (raw != null) {
                    long curTime = System.currentTimeMillis();
                    long timestamp = curTime - startTimeMs;
                    encodeFrame(raw.getData(), raw.width, raw.height, timestamp, raw.getAngle(), raw.isKeyFrame());
                    long multiTime = System.currentTimeMillis() - curTime;
                    // Sleeps for the rest of the interval. With 41 ms and a 30 ms encode it sleeps
                    // 11 ms; a 50 ms encode gives -9, which is raised to 5. An empty queue sleeps
                    // the full interval.
                    sleepMs = frameIntervalMs - multiTime;
                    if (sleepMs <= 0) {
                        sleepMs = 5;
                    }
                    raw.reset();
                }
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            running = false;
            // Frames left after stopping are reset so they return to the pool.
            trimQueue(frameQueue, 0);
        }
    };

    protected abstract void encodeFrame(byte[] data, int width, int height, long timestamp, int angle, boolean keyFrame);
}
