// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no Maven repository serves:
// the line chart the CRM statistics screens use, drawing the entries it is given on a Canvas.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    int gridColor = 0xFFCCCCCC;
    int labelCount = 6;
    float granularity = 0f;
    IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public float getGranularity() {
        return granularity;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this)
                : (value == (long) value ? String.valueOf((long) value) : String.valueOf(value));
    }
}
