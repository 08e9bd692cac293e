/*
 * Draws one row of weekday names taken from a string array resource, in equal columns across the
 * full width, with each name centred. Colour and size come from WeekBarView attributes, and the
 * size is treated as sp. Entries 0 and 6 of the array use the weekend colour and all others the
 * normal one. Under an AT_MOST spec the view's size is capped at 30dp high and 300dp wide.
 */
package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralrazo.resource.ResourceIds;

/**
 * 日历头部的星期栏
 */
public class WeekBarView extends View {
    private Paint paint;
    private int weekendTextColor, normalTextColor;
    private int textSize;
    private DisplayMetrics displayMetrics;
    private String[] weekNames;

    public WeekBarView(Context context) {
        this(context, null);
    }

    public WeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initPaint();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.Styleable.WeekBarView);
        // Both colours default to black when the attribute is absent, so weekend names look like
        // the others unless the weekend colour is set.
        normalTextColor = typedArray.getColor(ResourceIds.Styleable.WeekBarView_week_text_normal_color, Color.parseColor("#000000"));
        weekendTextColor = typedArray.getColor(ResourceIds.Styleable.WeekBarView_week_text_weekend_color, Color.parseColor("#000000"));
        // Read as a plain integer in sp and turned into pixels in initPaint, so 13 at a
        // scaledDensity of 2 gives 26 px text.
        textSize = typedArray.getInteger(ResourceIds.Styleable.WeekBarView_week_text_size, 13);
        typedArray.recycle();
        weekNames = context.getResources().getStringArray(ResourceIds.Value.calendar_week);
    }

    private void initPaint() {
        displayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        paint.setColor(normalTextColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only AT_MOST is capped. With density 2, the height is the smaller of the offered size
        // and 60 px; EXACTLY and UNSPECIFIED keep the spec size as given.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, (int) (displayMetrics.density * 30));
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, (int) (displayMetrics.density * 300));
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int dayCount = weekNames.length;
        // Integer division gives each name an equal column. For example, a width of 705 and 7
        // names give 100 px columns, leaving 5 px unused at the right.
        int dayWidth = width / dayCount;
        for (int i = 0; i < dayCount; i++) {
            setPaintForDay(i);
            String text = weekNames[i];
            int textWidth = (int) paint.measureText(text);
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // to centre the glyphs vertically. For example, height 60, ascent -20 and descent 5
            // give a baseline of 30 + 7.5, truncated to 37.
            int textHeight = (int) (height / 2 - (paint.ascent() + paint.descent()) / 2);
            int textStartX = dayWidth * i + (dayWidth - textWidth) / 2;
            int textStartY = textHeight;
            canvas.drawText(text, textStartX, textStartY, paint);
        }
    }

    private void setPaintForDay(int dayPosition) {
        // The colour is chosen by array index, not by locale, so the resource array must list the
        // two weekend days at indexes 0 and 6.
        switch (dayPosition) {
            case 0:
            case 6:
                paint.setColor(weekendTextColor);
                break;
            default:
                paint.setColor(normalTextColor);
        }
    }
}
