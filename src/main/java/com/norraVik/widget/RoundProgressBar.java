/*
 * Draws a circular progress indicator: a background disc, a track ring, an optional center glyph
 * chosen by state, and a progress arc that grows clockwise from the top. initDefaults sets colors,
 * stroke width, fill mode, text size and state, and readAttributes then overrides them from styled
 * attributes, so it must run second. onDraw derives center and radius from the width alone and has
 * updateGeometry rebuild the cached arc bounds and triangle path only when they change.
 * setProgress and setState change the shown value and glyph and request a redraw.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class RoundProgressBar extends View
{
    /* Reference */
    private BaseActivity activity = null;

    /* State */
    private int state = 0;

    /**
     * One Paint is reused by every drawing step, so each step sets the color, style and stroke
     * width it needs.
     */
    private Paint paint = null;

    private int backgroundColor = 0;
    private int trackColor = 0;
    private int progressColor = 0;
    private float strokeWidth = 0.0f;
    /**
     * When true, progress is drawn as a pie wedge and the center glyphs are skipped.
     */
    private boolean filled = false;
    private int textColor = 0;
    private float textSize = 0.0f;

    private int max = 0;
    private int progress = 0;

    /**
     * Starts at -1 so the first updateGeometry call always builds the geometry.
     */
    private int cachedCenter = -1;
    private int cachedRadius = -1;
    private RectF arcBounds = null;
    private Path markPath = null;


    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The Context must be a BaseActivity, because colors are read through its getColorRes.
        this.activity = (BaseActivity)context;

        this.initDefaults();
        this.readAttributes(attrs);
    }


    private void initDefaults()
    {
        this.state = 0;
        this.paint = new Paint();

        this.backgroundColor = this.activity.getColorRes(R.color.transpant);
        this.trackColor = this.activity.getColorRes(R.color.gray);
        this.progressColor = this.activity.getColorRes(R.color.dodgerblue);
        this.strokeWidth = 10;
        this.filled = false;
        this.textColor = this.activity.getColorRes(R.color.dodgerblue);
        this.textSize = 15;

        this.max = 100;
        this.progress = 0;
    }

    private void readAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            // Indices 0 to 7 map in order to background, track and progress colors, stroke width,
            // filled, text color, text size and state.
            TypedArray typeArray = this.activity.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.roundProgressBar);

            if (typeArray != null)
            {
                this.backgroundColor = typeArray.getColor(0, this.backgroundColor);
                this.trackColor = typeArray.getColor(1, this.trackColor);
                this.progressColor = typeArray.getColor(2, this.progressColor);
                this.strokeWidth = typeArray.getDimension(3, this.strokeWidth);
                this.filled = typeArray.getBoolean(4, this.filled);
                this.textColor = typeArray.getColor(5, this.textColor);
                this.textSize = typeArray.getDimension(6, this.textSize);
                this.state = typeArray.getInt(7, this.state);

                typeArray.recycle();
            }
        }

    }

    /**
     * Does not adjust the current progress; only later setProgress calls are clamped to the new
     * max.
     */
    public void setMax(int max)
    {
        this.max = max;
    }

    public int getMax()
    {
        return this.max;
    }

    public void setProgress(int progress)
    {
        // Clamps to the range 0 to max and redraws only when the stored value changes.
        if (progress < 0)
        {
            progress = 0;
        }
        if (progress > this.max)
        {
            progress = this.max;
        }

        if (this.progress != progress)
        {
            this.progress = progress;
            this.postInvalidate();
        }
    }

    public void setState(int state)
    {
        this.state = state;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = this.getWidth();
        // The width is used for both x and y, so drawing is laid out as if the view were square.
        // Example: width 100 and stroke 10 give center 50 and radius 45, so the ring's outer edge
        // meets the view edge.
        int center = width / 2;
        int radius = (int)(center - this.strokeWidth / 2);
        this.updateGeometry(center, radius);

        // draw background
        {
            this.paint.setColor(this.backgroundColor);
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.paint.setStrokeWidth(0);
            canvas.drawCircle(center, center, radius, this.paint);
        }

        // draw track
        {
            this.paint.setColor(this.trackColor);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setAntiAlias(true);
            canvas.drawCircle(center, center, radius, this.paint);
        }

        // draw button
        switch (this.state)
        {
            case 1:
            {
                // center text.
                this.paint.setStrokeWidth(0);
                this.paint.setColor(this.textColor);
                this.paint.setTextSize(this.textSize);
                this.paint.setTypeface(Typeface.DEFAULT_BOLD);

                // Integer math: 37 of 100 shows "37%"; with max 0 this division throws
                // ArithmeticException.
                int percent = this.progress * 100 / this.max;
                StringBuilder percentText = new StringBuilder();
                percentText.append(percent);
                percentText.append("%");
                float textWidth = this.paint.measureText(percentText.toString());

                if (!this.filled)
                {
                    // Putting the baseline at center plus half the text size roughly centers the
                    // text vertically.
                    canvas.drawText(percentText.toString(), center - textWidth / 2, center + this.textSize / 2, this.paint);
                }
            }
            break;

            case 2:
            {
                // two vertical bars
                int centerGap = radius / 4;
                int y0 = radius / 2;

                this.paint.setColor(this.textColor);
                this.paint.setStrokeWidth(4);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setAntiAlias(true);

                if (!this.filled)
                {
                    canvas.drawLine(center - centerGap, center + y0, center - centerGap, center - y0, this.paint);
                    canvas.drawLine(center + centerGap, center + y0, center + centerGap, center - y0, this.paint);
                }
            }
            break;

            case 3:
            {
                // triangle mark
                this.paint.setColor(this.textColor);
                this.paint.setStrokeWidth(0);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setAntiAlias(true);

                if (!this.filled)
                {
                    canvas.drawPath(this.markPath, this.paint);
                }
            }
            break;

            case 4:
            {
                // Nothing is drawn in this state, and the color is overwritten by the progress
                // step below.
                this.paint.setColor(this.activity.getColorRes(R.color.gray));
                this.paint.setTextSize(this.textSize);
                this.paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            break;
        }

        // draw progress
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(this.progressColor);
        RectF oval = this.arcBounds;

        // Skipped at progress 0, so an empty ring shows only the track.
        if (this.progress != 0)
        {
            // Example 37 of 100: 13320 / 100 = 133 degrees, swept clockwise from -90, which is
            // twelve o'clock.
            int currentAngle = this.progress * 360 / this.max;

            if (this.filled)
            {
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true closes the arc to the center, giving a wedge.
                canvas.drawArc(oval, -90, currentAngle, true, this.paint);
            }
            else
            {
                this.paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, -90, currentAngle, false, this.paint);
            }
        }
    }

    private void updateGeometry(int center, int radius)
    {
        if (this.cachedCenter != center || this.cachedRadius != radius)
        {
            this.cachedCenter = center;
            this.cachedRadius = radius;

            // A square of side 2·radius around the center, so the arc runs along the middle of the
            // track stroke.
            this.arcBounds = new RectF(center - radius, center - radius, center + radius, center + radius);

            this.markPath = new Path();

            // The triangle points right: a vertical left edge at center − r/3 + r/8 spanning
            // ±2r/3, and an apex at center + r/3 + r/8. Example r 45, center 50: left edge x 40
            // from y 80 to 20, apex (70, 50).
            int offset = radius / 8;

            this.markPath.moveTo(center - radius / 3 + offset, radius * 2 / 3 + center);
            this.markPath.lineTo(center - radius / 3 + offset, center - radius * 2 / 3);
            this.markPath.lineTo(offset + (radius / 3 + center), center);
            this.markPath.close();
        }
    }
}
