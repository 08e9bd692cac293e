// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no Maven repository serves:
// the line chart the CRM statistics screens use, drawing the entries it is given on a Canvas.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    LineDataSet.Mode getMode();
}
