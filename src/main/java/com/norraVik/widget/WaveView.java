package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.iminc.R;

/**
 * 波纹
 *
 * Draws rings that spread from the centre and fade out on their way to the edge. The phase (0 to
 * 1) says how far the first ring has spread; the other rings follow at equal gaps.
 * WaveViewController moves the phase.
 */
public class WaveView extends View {
    private static final int RING_COUNT = 3;

    private Paint paint = null;
    private float phase = 0f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        this.paint.setColor(getResources().getColor(R.color.white));
    }

    public void setPhase(float phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RING_COUNT; i++) {
            float ringPhase = (this.phase + (float) i / RING_COUNT) % 1f;
            this.paint.setAlpha((int) (255 * (1f - ringPhase)));
            canvas.drawCircle(cx, cy, maxRadius * ringPhase, this.paint);
        }
    }
}
