/*
 * Buffers decoded I420 frames and draws them on a GLSurfaceView through a YUV GL program.
 * Producers call render() to append frames to a bounded queue. A pacing thread started by
 * release() peeks at the head frame, asks the view to redraw, and sleeps for a delay taken from
 * frame timestamps or queue depth. On the GL thread, onDrawFrame removes the head frame, copies
 * its planes into byte buffers sized by configureSize, uploads them and draws. When the view and
 * video aspect ratios differ, the vertex quad is rescaled.
 */
package com.zallarix.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.zallarix.video.api.GlRenderer;
import com.zallarix.video.decoder.YuvGlProgram;
import com.zallarix.video.frame.BaseFrame;
import com.zallarix.video.frame.I420Frame;
import com.zallarix.video.util.LogManager;

import java.nio.ByteBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RemoteFrameRenderer implements GLSurfaceView.Renderer, SurfaceHolder.Callback, GlRenderer, Runnable {
    private GLSurfaceView surfaceView;

    private int viewWidth; // 视频显示窗口大小
    private int viewHeight;
    /**
     * Volatile because stopRendering clears it from another thread while the pacing loop in run()
     * reads it on every pass.
     */
    private volatile boolean running;
    private int videoWidth;
    private int videoHeight;

    private Object lock = new Object();

    private ByteBuffer yBuffer;// 视频Y数据
    private ByteBuffer uBuffer;// 视频U数据
    private ByteBuffer vBuffer;// 视频V数据

    /**
     * Zero-length array used only as the monitor that guards adding to and taking from the head of
     * frameQueue.
     */
    private byte[] frameLock = new byte[0];

    protected Thread renderThread;
    private YuvGlProgram renderer = new YuvGlProgram(0);

    /**
     * When videoTimeBase is positive, computeSleepDelay paces against a video clock estimated as
     * videoTimeBase plus local time elapsed since localTimeBase. Otherwise it uses the gap between
     * consecutive frame timestamps.
     */
    protected volatile long videoTimeBase = 0;
    protected volatile long localTimeBase = 0;

    /**
     * FIFO of frames waiting to be drawn. The pacing thread peeks at it and onDrawFrame removes
     * from it.
     */
    protected Vector<BaseFrame> frameQueue = new Vector<BaseFrame>();

    /**
     * 绑定显示视图
     */
    @Override
    public void bindView(GLSurfaceView RemoteView) {
        // Rebinding to a different view first detaches this callback from the old holder and
        // releases the GL program through init().
        if (surfaceView != null && surfaceView != RemoteView) {
            init();
        }

        if (RemoteView == null) {
            LogManager.error("RemoteHelper", "attachView error! remoteView is null.");
        } else {
            surfaceView = RemoteView;

            // The GLES 2 context version must be set before setRenderer. In RENDERMODE_WHEN_DIRTY
            // the view draws only when requestRender is called, so the pacing thread sets the
            // frame rate.
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setRenderer(this);
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            surfaceView.getHolder().addCallback(this);
        }

    }

    @Override
    public void init() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }

        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * 是否准备好
     */
    @Override
    public boolean isReady() {
        return running;
    }

    /**
     * Returns the oldest frame, or null when the queue is empty. With remove false it only peeks,
     * as the pacing thread does; with remove true it takes the frame, as onDrawFrame does.
     */
    private BaseFrame pollFrame(boolean remove) {
        synchronized (frameLock) {
            BaseFrame frame = null;
            if (frameQueue.size() > 0) {
                frame = frameQueue.elementAt(0);
                if (remove) {
                    frameQueue.removeElementAt(0);
                }
            }
            return frame;
        }
    }

    /**
     * 渲染帧
     */
    @Override
    public void render(BaseFrame frame) {
        synchronized (frameLock) {
            frameQueue.addElement(frame);
            if (frameQueue.size() >= 20) {
                LogManager.warn("RemoteHelper", "超过缓冲值,丢帧:" + frameQueue.size() + " draw max:20");
                trimQueue(frameQueue, 20);
            }
        }
    }

    @Override
    public void run() {
        long delta = 0;
        long lastTimestamp = 0;
        while (running) {
            // Peek only: the frame stays queued until onDrawFrame removes it, so if drawing lags,
            // the same head frame can trigger another redraw request.
            BaseFrame frame = pollFrame(false);
            if (frame != null) {
                requestRedraw();

                long curTimestamp = System.currentTimeMillis();
                delta = computeSleepDelay(frame.timestamp, lastTimestamp, curTimestamp, frameQueue.size());
                lastTimestamp = frame.timestamp;
            } else {
                // With an empty queue the loop polls every 40 ms.
                delta = 40;
            }

            try {
                // An interrupt is only logged; the loop ends only when running becomes false.
                Thread.sleep(delta);
            } catch (InterruptedException e) {
                LogManager.logException("RemoteHelper", e);
            }
        }

        running = false;
        // After the loop ends, every frame still queued is removed and reset.
        trimQueue(frameQueue, 0);
        LogManager.warn("RemoteHelper", "Draw thread is over!");
    }

    protected final void releaseFrame(final BaseFrame frame) {
        if (frame != null) {
            frame.reset();
        }
    }

    /**
     * Removes frames from the head (oldest first) until no more than max remain, resetting each
     * one. A max of 0 empties the queue.
     */
    protected final void trimQueue(Vector<BaseFrame> frameQueue, int max) {
        BaseFrame frame = null;
        while (frameQueue.size() > max) {
            frame = frameQueue.elementAt(0);
            frameQueue.removeElementAt(0);
            releaseFrame(frame);
        }
    }

    /**
     * Picks the sleep time in ms. With a time base: videoTimeBase 10000, localTimeBase 5000 and
     * cur 5200 give stime 10200. A frame timestamped 10120 then gives time 80 and a delay of 20.
     * Without one: timestamps 1000 then 1066 give 66, which is capped to 60. A negative gap gives
     * 40, a zero gap gives 20, and the first frame (lastTimestamp 0) keeps 40.
     */
    protected final long computeSleepDelay(long timestamp, long lastTimestamp, long curTimestamp, int frameSize) {
        long delta = 40;
        if (videoTimeBase > 0) {
            long stime = videoTimeBase + (curTimestamp - localTimeBase);
            long time = stime - timestamp;
            // Drift beyond ±300 ms is only logged; the pacing rule below still applies.
            if (time > 300 || time < -300) {
                LogManager.warn("RemoteHelper", "同步相差过大 time:" + time + " ftime:" + timestamp + " stime:" + stime);
            }

            // A positive time means the frame is behind the clock, so the next redraw comes sooner
            // (20 ms). A frame more than 50 ms ahead waits 80 ms.
            if (time > 50) {
                delta = 20;
            } else if (time < -50) {
                delta = 80;
            }
        } else {
            if (lastTimestamp > 0) {
                delta = timestamp - lastTimestamp;
                if (delta > 60) {
                    delta = 60;
                } else if (delta < 0) {
                    delta = 40;
                } else if (delta == 0) {
                    delta = 20;
                }
            }
        }

        // A backlog of 13 or more frames forces 20 ms whatever the timestamps say.
        if (frameSize >= 13) {
            delta = 20;
        }
        return delta;
    }

    @Override
    public void release() {
        LogManager.warn("RemoteHelper", "start");
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    /**
     * Only clears the flag; the thread exits after its current sleep and then drains the queue.
     */
    public void stopRendering() {
        LogManager.warn("RemoteHelper", "stot");
        running = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 创建显示编程器
        if (!renderer.isProgramBuilt()) {
            renderer.buildProgram();
            LogManager.info("RemoteHelper", "GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        requestRedraw();

        // 如果有视频，则刷新view
        if (videoWidth > 0 && videoHeight > 0) {
            // Recomputes the aspect for the new surface size only once a frame has set the video
            // size.
            configureSize(videoWidth, videoHeight, width, height);
        }
        LogManager.warn("RemoteHelper", "onSurfaceChanged w:" + width + "" + height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread. Every queued frame must be an I420Frame, or this cast throws.
        I420Frame image = (I420Frame) pollFrame(true);
        if (image != null) {
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // The first frame (video size still 0) and any later size change reallocate the plane
            // buffers before the copy below.
            if (image.width != getVideoWidth() || image.height != getVideoHeight()) {
                int viewWidth = surfaceView.getWidth();
                int viewHeight = surfaceView.getHeight();
                configureSize(image.width, image.height, viewWidth, viewHeight);
            }

            // clear() resets the position so each put writes from index 0. The planes must fit: Y
            // at most w*h bytes, U and V at most w*h/4 each, or put throws
            // BufferOverflowException.
            yBuffer.clear();
            uBuffer.clear();
            vBuffer.clear();
            // y、 u、 v 数据填充
            yBuffer.put(image.yPlane, 0, image.yPlane.length);
            uBuffer.put(image.uPlane, 0, image.uPlane.length);
            vBuffer.put(image.vPlane, 0, image.vPlane.length);
            // 重新定位
            yBuffer.position(0);
            uBuffer.position(0);
            vBuffer.position(0);
            renderer.update(yBuffer, uBuffer, vBuffer, videoWidth, videoHeight);

            renderer.drawFrame();

            // The frame goes back through reset only after its data has been copied out.
            releaseFrame(image);
        }
    }

    @Override
    public void requestRender() {
        // 渲染线程
        stopRendering();
        init();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderer.release();
    }

    /**
     * dw and dh are height/width ratios of the view and the video. For a 1080x1920 view, dw is
     * 1.778; for a 640x480 video, dh is 0.75. That gives sy 0.422, a full-width quad spanning y
     * -0.422..0.422 (letterboxed). A video taller than the view gives sy above 1, and the quad is
     * cropped at top and bottom.
     */
    private void updateAspect(int videoWidth, int videoHeight) {
        // 如果窗口没有初始化好则不处理
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        float dw = viewHeight * 1.0f / viewWidth;
        float dh = videoHeight * 1.0f / videoWidth;

        LogManager.info("RemoteHelper", "updateProgramBuffer f1:" + dw + "" + dh);

        // Ratios within 0.1 of each other keep the full-screen default quad.
        if (isAspectClose(dw, dh, 0.1f)) {
            renderer.setVertices(YuvGlProgram.DEFAULT_VERTICES);
        } else {
            float sy = dh / dw;
            renderer.setVertices(new float[]{
                    -1.0f, -sy, 1.0f, -sy, -1.0f, sy, 1.0f, sy
            });
        }

    }

    /**
     * True when the two values are equal or differ by at most tolerance.
     */
    private boolean isAspectClose(float f1, float f2, float tolerance) {
        if (f1 != f2) {
            float derta = Math.abs(f1 - f2);
            if (derta >= 0 && derta <= tolerance) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * 获取视频宽度
     */
    private int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 获取视频高度
     */
    private int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 配置尺寸
     */
    private void configureSize(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        LogManager.info("RemoteHelper",
                "videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " viewWidth:" + viewWidth
                        + " viewHeight:" + viewHeight);
        // 视频尺寸与View窗口大小是否变化了？
        boolean isViewChanged = false;
        boolean isVideoChanged = false;

        isViewChanged = (this.viewWidth != viewWidth || this.viewHeight != viewHeight);
        if (isViewChanged) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        isVideoChanged = (videoWidth != this.videoWidth || videoHeight != this.videoHeight);

        if (isViewChanged || isVideoChanged) {
            updateAspect(videoWidth, videoHeight);
        }

        // 初始化显示内存
        if (isVideoChanged) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;

            // I420 layout: Y is w*h bytes and U and V are each a quarter of that. For 640x480 that
            // is 307200 and 76800. Odd sizes truncate in the integer division.
            int yarraySize = videoWidth * videoHeight;
            int uvarraySize = videoWidth * videoHeight / 4;
            yBuffer = ByteBuffer.allocate(yarraySize);
            uBuffer = ByteBuffer.allocate(uvarraySize);
            vBuffer = ByteBuffer.allocate(uvarraySize);
        }

    }

    /**
     * Does nothing until a view is bound.
     */
    private void requestRedraw() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }
}
