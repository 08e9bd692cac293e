/*
 * Draws one bitmap inside the padding: a stop image while idle, and while playing one of four
 * frame images chosen by a repeating ValueAnimator. startPlaying creates the animator on first use
 * and starts it. Each update clamps the animated integer to a frame index and redraws only when
 * the frame changes. stopPlaying sets the frame to -1, which makes onDraw show the stop image and
 * makes any later animator updates have no effect, then cancels the animator.
 */
package com.norraVik.widget.RecordTranslate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;

public class AudioPlayingView extends View {

    /**
     * The order here is the playback order; the array length also gives the animator's end value
     * and the highest frame index.
     */
    private static final int FRAME_RES_IDS[] = {
            R.drawable.play_state0,
            R.drawable.play_state1,
            R.drawable.play_state2,
            R.drawable.play_state3,
    };

    private Bitmap stopBitmap;
    private Bitmap frameBitmaps[];
    private Paint paint;
    private Rect bounds;

    /**
     * Milliseconds for one pass through all frames. It is read only when the animator is created,
     * so it only takes effect if set before the first startPlaying.
     */
    private int cycleTime = 800;
    private ValueAnimator animator;
    // Negative values draw the stop bitmap; -1 also blocks frame updates
    private int currentFrame = -2;

    /**
     * Every bitmap is decoded once here and reused. The stop bitmap's size decides both the
     * wrap_content size and the drawn area.
     */
    public AudioPlayingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        stopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.play_stop);

        frameBitmaps = new Bitmap[FRAME_RES_IDS.length];
        int len = frameBitmaps.length;
        for (int i = 0; i < len; i++) {
            frameBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), FRAME_RES_IDS[i]);
        }

        paint = new Paint();
        bounds = new Rect();
    }

    public AudioPlayingView(Context context) {
        this(context, null);
    }

    public AudioPlayingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = stopBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int h = stopBitmap.getHeight() + getPaddingTop() + getPaddingBottom();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        /*
         * A wrap_content dimension takes the stop bitmap's size plus padding,
         * any other dimension takes the size from the measure spec.
         */
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(w, h);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(w, sizeH);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(sizeW, h);
        } else {
            setMeasuredDimension(sizeW, sizeH);
        }

        // The drawn area is always the stop bitmap's size at the padding offset. onDraw scales
        // each frame into it, so a larger measured size leaves empty space rather than stretching
        // the image.
        bounds.set(left, top, left + stopBitmap.getWidth(), top + stopBitmap.getHeight());
    }

    private void startAnimation() {
        if (animator == null) {
            // The animator runs from 0 to the frame count, 0 to 4 with four frames; the listener
            // clamps the end value 4 to frame 3.
            animator = ValueAnimator.ofInt(0, FRAME_RES_IDS.length);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(cycleTime);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Once stopPlaying has set -1, updates that still arrive from the animator
                    // cannot bring a frame back on screen.
                    if (currentFrame != -1) {
                        int frameIndex = Math.max(0, Math.min((Integer) animation.getAnimatedValue(), FRAME_RES_IDS.length - 1));
                        if (frameIndex != currentFrame) {
                            currentFrame = frameIndex;
                            postInvalidate();
                        }
                    }
                }
            });
        }

        // Calling startPlaying again while the animator runs does not restart the cycle.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(getCurrentBitmap(), null, bounds, paint);
    }

    private Bitmap getCurrentBitmap() {
        // Both -2 (started, no frame yet) and -1 (stopped) show the stop image.
        return currentFrame < 0 ? stopBitmap : frameBitmaps[currentFrame];
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public void startPlaying() {
        // This uses -2 rather than -1 so the listener is allowed to switch to frame images again.
        currentFrame = -2;
        startAnimation();
    }

    public void stopPlaying() {
        // Before the first startPlaying there is no animator, so this call changes nothing, not
        // even the drawn image.
        if (animator != null) {
            currentFrame = -1;
            postInvalidate();
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
    }
}
