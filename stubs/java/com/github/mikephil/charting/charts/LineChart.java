// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no Maven repository serves:
// the line chart the CRM statistics screens use, drawing the entries it is given on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Plots each data set as a line (straight or horizontally smoothed) over a grid, with the x labels
 * below and the y labels at the left taken from the axes' formatters. A tap selects the nearest
 * point and reports it; a tap with nothing near reports that nothing is selected.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean scaleEnabled = true;
    private OnChartValueSelectedListener selectedListener;
    private Entry highlighted;
    private float minX, maxX, minY, maxY;
    private float left, top, right, bottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Pinch zoom is not offered, so this only records the choice. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        computeBounds();
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data; the chart shows the no-data text until new data is set. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    private void computeBounds() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = 0;
        maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxX < minX) {
            minX = 0;
            maxX = 1;
        }
        if (maxX == minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
    }

    private boolean hasPoints() {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getValues().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private float px(float x) {
        return left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        paint.setStyle(Paint.Style.FILL);
        if (!hasPoints()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        left = axisLeft.isEnabled() ? 48 * density : 12 * density;
        right = getWidth() - 16 * density;
        top = 16 * density;
        bottom = getHeight() - (xAxis.isEnabled() ? 24 * density : 8 * density);
        drawYAxis(canvas);
        drawXAxis(canvas);
        for (ILineDataSet set : data.getDataSets()) {
            drawSet(canvas, set);
        }
        if (highlighted != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(px(highlighted.getX()), top, px(highlighted.getX()), bottom, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    private void drawYAxis(Canvas canvas) {
        int count = axisLeft.getLabelCount();
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < count; i++) {
            float value = minY + (maxY - minY) * i / (count - 1);
            float y = py(value);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawText(axisLeft.getFormattedLabel(value), left - 4 * density, y + 4 * density, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, top, left, bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float step = Math.max(xAxis.getGranularity(), (maxX - minX) / Math.max(1, xAxis.getLabelCount() - 1));
        if (step <= 0) {
            step = 1;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (float value = minX; value <= maxX + 1e-3f; value += step) {
            float x = px(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(Color.GRAY);
            canvas.drawText(xAxis.getFormattedLabel(value), x, bottom + 14 * density, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        Path line = new Path();
        Entry prev = null;
        for (Entry e : values) {
            float x = px(e.getX());
            float y = py(e.getY());
            if (prev == null) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER || set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = (px(prev.getX()) + x) / 2;
                line.cubicTo(midX, py(prev.getY()), midX, y, x, y);
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                line.lineTo(x, py(prev.getY()));
                line.lineTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            prev = e;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(prev.getX()), bottom);
            fill.lineTo(px(values.get(0).getX()), bottom);
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawColor((set.getColor() & 0x00FFFFFF) | 0x40000000);
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : values) {
            canvas.drawCircle(px(e.getX()), py(e.getY()), 3 * density, paint);
            if (data.isDrawValuesEnabled()) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisLeft.getFormattedLabel(e.getY()), px(e.getX()), py(e.getY()) - 6 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || !hasPoints()) {
            return super.onTouchEvent(event);
        }
        Entry nearest = null;
        int nearestSet = -1;
        float best = 40 * density;
        List<ILineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getValues()) {
                float d = Math.abs(px(e.getX()) - event.getX());
                if (d < best) {
                    best = d;
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        highlighted = nearest;
        invalidate();
        if (selectedListener != null) {
            if (nearest != null) {
                selectedListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
            } else {
                selectedListener.onNothingSelected();
            }
        }
        return true;
    }
}
