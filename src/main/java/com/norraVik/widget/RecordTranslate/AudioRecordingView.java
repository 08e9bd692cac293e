/*
 * Draws a recording waveform as a row of narrow triangles, one per bar; the bar count is
 * barsPerSecond times a duration, and both come from styled attributes. start resets the bars and
 * runs a float animator. Each time the animator repeats, the view advances to the next bar and
 * reports it through RecordingUpdateCallback, which can store that bar's height with setDot.
 * During one cycle the current bar grows from zero to its stored amplitude; earlier bars are drawn
 * opaque and later bars faded. stop freezes the drawing, and release also drops the animator and
 * the callback.
 */
package com.norraVik.widget.RecordTranslate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.iminc.AppAttrs;
import com.norraVik.misc.Logger2;

public class AudioRecordingView extends View {

    private Path filledPath;
    private Path dimmedPath;
    private Paint paint;

    /**
     * Must be positive, because it divides the animator duration and is the modulus for second
     * ticks.
     */
    private int barsPerSecond;
    private Bar[] bars = null;

    private ValueAnimator animator;
    private int currentIndex = -1;
    private float currentAmplitude = 0.5f;
    private float barWidth;

    private RecordingUpdateCallback recordingCallback;

    public AudioRecordingView(Context context) {
        this(context, null);
    }

    public AudioRecordingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.AudioRecordingView,
                                                                defStyleAttr, 0);
        // Attribute index 0 is the duration in seconds, default 60; index 1 is bars per second,
        // default 2, which together give 120 bars.
        int duration = ta.getInt(0, 60);

        barsPerSecond = ta.getInt(1, 2);

        ta.recycle();

        filledPath = new Path();
        dimmedPath = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);

        bars = new Bar[barsPerSecond * duration];
        for (int i = 0, len = bars.length; i < len; i++) {
            bars[i] = new Bar(i);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldSize, int oldh) {
        super.onSizeChanged(w, h, oldSize, oldh);

        int barCount = bars.length;
        // Each bar gets an equal slot and fills half of it. With w 600 and 120 bars, the step is 5
        // px and barWidth is 2.5 px.
        float step = w * 1f / barCount;
        barWidth = step / 2;
        Logger2.warn("debugTest", "AudioRecordingView,onSizeChanged, "+barWidth);
        for (int i = 0; i < barCount; i++) {
            bars[i].x = i * step;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // barWidth stays 0 until the first onSizeChanged, so nothing is drawn before layout.
        if (barWidth != 0) {
            // Both paths are rebuilt from the bar state on every draw.
            filledPath.reset();
            filledPath.setFillType(Path.FillType.EVEN_ODD);

            dimmedPath.reset();
            dimmedPath.setFillType(Path.FillType.EVEN_ODD);

            for (Bar bar : bars) {
                setPath(bar);
            }

            paint.setAlpha(0xff);
            canvas.drawPath(filledPath, paint);
            // Bars not reached yet are drawn at alpha 100 out of 255.
            paint.setAlpha(100);
            canvas.drawPath(dimmedPath, paint);
        }
    }

    private void setPath(Bar bar) {
        Path path;
        float amplitude;
        if (bar.index < currentIndex) {
            path = filledPath;
            amplitude = bar.amplitude;
        } else if (bar.index == currentIndex) {
            path = filledPath;
            amplitude = currentAmplitude;
        } else {
            path = dimmedPath;
            amplitude = bar.amplitude;
        }

        // Amplitudes from 0.5 to 10 map to 5% to 100% of the height. Example: height 100 and
        // amplitude 4 give yOffset 40 and the points (x, 30), (x + barWidth, 67.5) and (x, 70).
        // The 2.5 inset on the middle point is min(4, barWidth 2.5).
        float yOffset = amplitude * getMeasuredHeight() / 10f;
        path.moveTo(bar.x, (getMeasuredHeight() - yOffset) / 2f);
        path.lineTo(bar.x + barWidth,
                (getMeasuredHeight() + yOffset) / 2f - Math.min(yOffset / 10f, barWidth));
        path.lineTo(bar.x, (yOffset + getMeasuredHeight()) / 2f);
        path.close();
    }

    public void start() {
        resetState();
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // One animation cycle per bar, 500 ms at 2 bars per second, by integer division.
        animator.setDuration(1000 / barsPerSecond);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // This starts above any animated value, so the first update counts as a wrap and moves
            // from bar -1 to bar 0.
            float lastValue = 2f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once every bar has been passed, the animator keeps running but its updates do
                // nothing.
                if (currentIndex >= bars.length) {
                    return;
                }

                float value = (Float) animation.getAnimatedValue();
                // A value lower than the last one means the animation has repeated: move to the next bar
                if (value < lastValue) {
                    currentIndex++;
                    currentAmplitude = 0.5f;
                    if (recordingCallback != null) {
                        recordingCallback.onBarAdded(currentIndex);

                        // A tick fires once every barsPerSecond bars. With 2, bars 0, 2 and 4
                        // report seconds 0, 1 and 2, and index 120, one past the last bar, reports
                        // 60.
                        if (currentIndex % barsPerSecond == 0) {
                            recordingCallback.onSecondTick(currentIndex / barsPerSecond);
                        }
                    }
                }
                lastValue = value;

                if (currentIndex < bars.length) {
                    // The callback above runs first, so a setDot from onBarAdded has already set
                    // the height this bar grows toward.
                    float amplitude = value * bars[currentIndex].amplitude;
                    if (amplitude != currentAmplitude) {
                        currentAmplitude = amplitude;
                        postInvalidate();
                    }
                }
            }
        });
        animator.start();
    }

    private void resetState() {
        if (animator != null) {
            animator.cancel();
        }

        currentIndex = -1;
        // With currentAmplitude at 0, the first bar starts flat.
        currentAmplitude = 0f;

        for (Bar bar : bars) {
            bar.reset();
        }
    }

    public void stop() {
        // currentIndex is kept, so after the redraw the bars already passed stay filled.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            postInvalidate();
        }
    }

    public void release() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
        recordingCallback = null;
    }

    public void setRecordingUpdateCallback(RecordingUpdateCallback callback) {
        recordingCallback = callback;
    }

    public void setDot(int index, float dot) {
        if (index < bars.length) {
            Bar bar = bars[index];
            // The value is clamped to 0.5 to 10, the range setPath scales; indexes past the last
            // bar are ignored.
            bar.amplitude = Math.min(Math.max(0.5f, dot), 10f);
            Logger2.warn("debugTest", "AudioRecordingView,setDot, "+index+" , "+bar.amplitude);
        }
    }

    private class Bar {

        final int index;
        float amplitude = 0.5f;
        float x = 0.0f;

        Bar(int mindex) {
            index = mindex;
        }

        void reset() {
            amplitude = 0.5f;
        }
    }

    public interface RecordingUpdateCallback {

        void onSecondTick(int second);
        void onBarAdded(int index);
    }
}
