/*
 * Draws a round play button over a background drawable. Status 0 shows a play hint icon; once
 * setProgress receives a new value, it switches to status 1 and paints a translucent pie slice for
 * that percentage. resetProgress returns to the hint, and both request a redraw through
 * postInvalidate.
 */
package com.zallarix.videomodule.playViewGroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.videomodule.R2;
import com.zallarix.videomodule.camera.LogUtil;

/**
 * 圆形播放按钮，可显示扇形进度
 */
public class RoundProgressBar extends View {

    private int mStatus = 0;                                    // 当前状态 0:显示播放图标 1:显示进度
    private Paint mPaint = null;
    private int mBorderWidth = 2;                               // 边框宽度
    /**
     * Starts at 60, so a first setProgress(60) counts as no change and leaves the hint showing.
     */
    private int mProgress = 60;                                 // 当前进度

    private Drawable mBgDrawable = null;                        // 背景Drawable

    private Drawable mHintDrawable = null;                      // 播放提示图标

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();

        mBgDrawable = context.getResources().getDrawable(R2.drawable.short_video_play_button_bg);
        mHintDrawable = context.getResources().getDrawable(R2.drawable.short_video_play_hint);
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置进度
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     * @param progress  百分比
     */
    public void setProgress(@IntRange(from = 0,to = 100) int progress) {
        LogUtil.logInfo("SHORT_VIDEO","iRoundProgressBar2(setProgress) :progress= " + progress);

        // An equal value changes nothing, not even the status; any new value, even 0, switches to
        // the pie display.
        if (mProgress != progress) {
            mStatus = 1;
            mProgress = progress;
            postInvalidate();
        }
    }

    /**
     * 重置进度
     */
    public void resetProgress() {
        mStatus = 0;
        postInvalidate();
    }

    /**
     * 绘制
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        LogUtil.logInfo("SHORT_VIDEO","iRoundProgressBar2(onDraw) : centerX=" + centerX +
                ",centerY=" + centerY);

        // The radius comes from the width alone, so a non-square view is drawn as a circle sized
        // by its width: width 100 with border 2 gives 49.
        int radius = centerX - mBorderWidth / 2;

        // 绘制背景
        mBgDrawable.setBounds(centerX - radius,centerY - radius,centerX + radius,centerY + radius);
        mBgDrawable.draw(canvas);

        switch (mStatus) {
            case 0:
                // The hint box spans half the radius on each side and is shifted right by a tenth
                // of the radius: radius 49 gives a hint radius of 24 and a 4 pixel shift.
                int hintRadius = (int) (radius * 0.5F);
                int dxBase = (int) (radius * 0.1F);

                mHintDrawable.setBounds(centerX - hintRadius + dxBase,centerY - hintRadius,
                        centerX + hintRadius + dxBase, centerY + hintRadius);
                mHintDrawable.draw(canvas);
                break;

            case 1:

                // 绘制半透明扇形进度条
                radius -= mBorderWidth * 5;
                // The pie is inset by five border widths, which is 10 pixels: radius 49 becomes
                // 39.
                RectF oval = new RectF(centerX - radius,centerY - radius,centerX + radius,
                        centerY + radius);

                mPaint.setColor(0xAAFFFFFF);
                mPaint.setStyle(Paint.Style.FILL);
                // Starts at 270 degrees, the top, and sweeps clockwise by progress times 3.6 with
                // the centre included, so it draws a wedge: 25 gives 90 degrees.
                canvas.drawArc(oval,270,mProgress * 360.0F / 100.0F,true,mPaint);
                break;

            default:
                break;
        }
    }
}
