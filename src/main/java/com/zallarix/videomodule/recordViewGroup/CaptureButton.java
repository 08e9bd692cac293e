/*
 * A round capture button that reports a tap as a photo and a long press as a video recording with
 * a circular progress arc. A touch down schedules LongPressRunnable after longPressTime. Releasing
 * before then calls onTakePhoto, while the runnable switches to the long-press state and grows
 * both circles. If the state is still long-press when that grow animation ends, recording starts
 * and a Timer posts a message every 48 ms; the Handler advances the arc until the release or
 * maxRecordTime ends it through finishRecord, which shrinks the circles back. state, progressTick
 * and sweepAngle are shared by the touch path, the Handler callback and the animators.
 */
package com.zallarix.videomodule.recordViewGroup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.zallarix.videomodule.camera.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍摄、录制按钮
 */
public class CaptureButton extends View {

    private static final int STATE_IDLE = 0;    // 空闲状态
    private static final int STATE_PRESS = 1;     // 按下状态
    private static final int STATE_LONG_PRESS = 2;  // 长按状态

    private static final float INNER_RADIUS_MULTIPLE = 0.7F; // 按钮内层半径倍数

    private CaptureLayout.CaptureListener captureListener;

    private int buttonSize = 0;        // 按钮大小
    private float baseRadius = 0F;        // 按钮半径
    private float innerRadius = 0F;        // 按钮内圆的半径
    private float outerRadius = 0F;        // 按钮外圆的半径
    private float strokeWidth = 0F;        // 画笔宽度
    private int padding = 0;        // 空余大小
    /**
     * Milliseconds a press must last before it counts as a long press; setDurations can change it.
     */
    private int longPressTime = 500; // 长按判定的时间
    /**
     * Compared against progressTick * 48, the elapsed milliseconds implied by the 48 ms timer
     * period.
     */
    private int maxRecordTime = 10000; // 最大录制时间,单位ms
    private Timer timer;       // 录制计时器
    private TimerTask timerTask;

    /**
     * Number of timer ticks handled so far; it goes back to 0 on every reset.
     */
    private int progressTick = 0;      // 已刷新的次数
    private float sweepAngle = 0F;        // 进度条弧度

    private int state = 0;        // 当前的状态
    private float centerX = 0F;        // 按钮中心点X位置
    private float centerY = 0F;        // 按钮中心点Y位置
    private RectF progressRect; // 录制进度条所在的矩形区域

    private Handler handler = null;
    private Paint paint = null;
    private LongPressRunnable longPressRunnable;


    public CaptureButton(Context context) {
        super(context);
    }

    /**
     * recordTime is in ms and caps the recording length; longPressTime is the hold delay in ms.
     * Both affect only presses and ticks that come after the call.
     */
    public void setDurations(int recordTime, int longPressTime) {
        this.maxRecordTime = recordTime;
        this.longPressTime = longPressTime;
    }

    /**
     * @param context
     * @param size    按钮大小
     */
    public CaptureButton(Context context, int size) {
        super(context);

        this.buttonSize = size;

        // For size 100 this gives baseRadius 50, innerRadius 35, strokeWidth 10 and padding 20, so
        // the view is 140 by 140 with its center at 70, 70.
        baseRadius = (float) buttonSize / 2.0F;
        outerRadius = baseRadius;
        innerRadius = baseRadius * INNER_RADIUS_MULTIPLE;
        strokeWidth = (float) buttonSize / 10F;
        padding = buttonSize / 5;
        paint = new Paint();
        paint.setAntiAlias(true);
        longPressRunnable = new LongPressRunnable();
        state = STATE_IDLE;
        // 圆心的位置即为view的中心点位置
        centerX = ((float) buttonSize + (float) padding * 2F) / 2F;
        // The progress rectangle built next has a half side of baseRadius + padding - strokeWidth
        // / 2, which is 65 for size 100. A 10 px stroke drawn on it spans radii 60 to 70 and ends
        // exactly at the view's edge.
        centerY = ((float) buttonSize + (float) padding * 2F) / 2F;

        // 绘制用于显示录制进度的矩形大小
        progressRect = new RectF(centerX - (baseRadius + padding - strokeWidth / 2),
                centerY - (baseRadius + padding - strokeWidth / 2),
                centerX + (baseRadius + padding - strokeWidth / 2),
                centerY + (baseRadius + padding - strokeWidth / 2));

        // Handler(Callback) binds to the looper of the thread that constructs the view, so
        // messages sent from the Timer thread are handled on that thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // 设定的时间已到，停止录制
                if (progressTick * 48 >= maxRecordTime) {

                    // Each tick stands for 48 ms. With 10000 ms, tick 208 (9984 ms) still draws
                    // and tick 209 (10032 ms) ends. finishRecord(true) runs if the button is
                    // still long-pressed; otherwise the ticks stop and the arc is cleared.
                    if (state == STATE_LONG_PRESS) {
                        finishRecord(true);
                    } else {
                        resetRecordTimers();
                        sweepAngle = 0F;
                    }

                    state = STATE_IDLE;

                } else // 若状态依然为长按状态
                    if (state == STATE_LONG_PRESS) {
                        // 绘制录制进度的弧度
                        sweepAngle = progressTick * 48F / maxRecordTime * 360F;

                        // The arc above is computed from the count before this increment; with
                        // 10000 ms, tick 104 gives 4992 / 10000 * 360, about 179.7 degrees.
                        progressTick++;

                        invalidate();
                    }

                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding on each side leaves room for the outer circle, which grows to baseRadius +
        // padding, and for the progress arc.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 确定view大小
        setMeasuredDimension(buttonSize + padding * 2, buttonSize + padding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置大圆的画笔属性
        paint.setStyle(Paint.Style.FILL);
        // A semi-transparent white outer circle is drawn under an opaque white inner disc.
        paint.setColor(0x80ffffff);
        // 画出button的背景
        canvas.drawCircle(centerX, centerY, outerRadius, paint);


        // 设置小圆的画笔属性
        paint.setColor(0xffffffff);
        // 画出button
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        if (state == STATE_LONG_PRESS) {
            paint.setAntiAlias(true);
            int durationTimeColor = 0xff00A0FF;
            paint.setColor(durationTimeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            // The arc starts at -90 degrees, the top of the circle, and sweeps clockwise by
            // sweepAngle.
            canvas.drawArc(progressRect, -90, sweepAngle, false, paint);
        }
    }

    /**
     * x and y are compared with getLeft, getRight, getTop and getBottom, so they must be in the
     * parent's coordinate space.
     */
    public boolean handleTouchEvent(int action, float x, float y) {
        boolean needHandleTouchEvent = true;
        boolean isTouchInside = isTouchInside(x, y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press starts only from the idle state and only inside the button; otherwise
                // DOWN changes nothing.
                if (state == STATE_IDLE && isTouchInside) {
                    state = STATE_PRESS;

                    postDelayed(longPressRunnable, longPressTime);
                }
                break;

            // CANCEL only logs, so the state and any pending long-press runnable are kept.
            case MotionEvent.ACTION_CANCEL:
                LogUtil.logInfo("SHORT_VIDEO", "CaptureButton(handleTouchEvent)ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_UP:
                if (state != STATE_IDLE) { // 由单击或者双击经ACTION_DOWN设置,为了防止误释放，状态判断
                    handleRelease();
                }
                // UP always reports true, inside the button or not; other actions report whether
                // the point lies inside a visible button.
                return needHandleTouchEvent;
        }
        return isTouchInside;
    }

    private boolean isTouchInside(float x, float y) {
        return x >= getLeft()
                && x < getRight()
                && y >= getTop()
                && y < getBottom() && getVisibility() == View.VISIBLE;
    }

    private void handleRelease() {
        // Removing the pending runnable is what keeps a short tap from turning into a long press.
        removeCallbacks(longPressRunnable);

        LogUtil.logInfo("SHORT_VIDEO", "CaptureButton(onTouchEvent) : mState=" + state);

        switch (state) {
            case STATE_PRESS://单击拍照
                state = STATE_IDLE;

                if (captureListener != null) {
                    this.captureListener.onTakePhoto();
                }

                break;
            // If the release comes during the 100 ms grow animation, the state is already idle
            // when the animation ends, so no Timer is started.
            case STATE_LONG_PRESS: //长按后结束录制视频
                state = STATE_IDLE;

                resetRecordTimers();
                finishRecord(false);

                break;
        }
    }

    /**
     * Stops a pending long press and the tick timer without calling the listener; state and
     * sweepAngle are left unchanged.
     */
    public void cancelRecord() {
        LogUtil.logInfo("SHORT_VIDEO", "CaptureButton cancelRecord ");

        removeCallbacks(longPressRunnable);

        resetRecordTimers();

        invalidate();
    }

    private void resetRecordTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Resetting progressTick to 0 makes the next recording's arc start from zero.
        progressTick = 0;
    }

    private class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            // Grows the outer circle by padding and the inner circle by padding plus half a
            // stroke; for size 100 that is 50 to 70 and 35 to 60.
            state = STATE_LONG_PRESS;

            animateButton(outerRadius, outerRadius + padding, innerRadius,
                    innerRadius + padding + (strokeWidth / 2F));
        }
    }

    /**
     * 结束录制
     *
     * @param finish 是否达到最大录制时间
     */
    private void finishRecord(boolean finish) {
        LogUtil.logInfo("SHORT_VIDEO", "CaptureButton(recordEnd) : finish=" + finish);

        if (captureListener != null) {
            // finish is true when the handler found maxRecordTime reached while the button was
            // still long-pressed, and false on release.
            this.captureListener.onRecordFinished(finish);
        }

        resetRecordTimers();

        sweepAngle = 0F;
        progressTick = 0;
        invalidate();

        // Shrinks the circles back to the constructor's sizes, starting from whatever radii they
        // have at this moment.
        animateButton(outerRadius, baseRadius, innerRadius, baseRadius * INNER_RADIUS_MULTIPLE);
    }

    // 添加动画
    private void animateButton(float outerFrom, float outerTo, float innerFrom, float innerTo) {
        ValueAnimator innerAnimator = ValueAnimator.ofFloat(innerFrom, innerTo);
        ValueAnimator outerAnimator = ValueAnimator.ofFloat(outerFrom, outerTo);

        outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                outerRadius = (Float) animation.getAnimatedValue();

                invalidate();
            }
        });

        // Both animators start together and run for 100 ms, but only the outer animator's end can
        // start a recording.
        outerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Checking the state again here means a release during the animation leaves the
                // recording unstarted.
                if (state == STATE_LONG_PRESS) {
                    if (captureListener != null) {
                        captureListener.onRecordStart();//开始视频录制
                    }

                    timer = new Timer();

                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(0);
                        }
                    };

                    // The first tick fires at once and then every 48 ms on the Timer's thread;
                    // only the sendEmptyMessage call crosses over to the handler's thread.
                    timer.schedule(timerTask, 0, 48);
                }
            }
        });

        innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        //Animator动画播放时长固定为100ms
        outerAnimator.setDuration(100);
        innerAnimator.setDuration(100);

        outerAnimator.start();
        innerAnimator.start();
    }

    public void setCaptureListener(CaptureLayout.CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * Drops the listener, the arc bounds and the long-press runnable; with the listener null,
     * later photo and record callbacks reach no one.
     */
    public void release() {
        progressRect = null;
        captureListener = null;
        longPressRunnable = null;
    }
}
