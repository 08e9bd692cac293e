// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no Maven repository serves:
// the line chart the CRM statistics screens use, drawing the entries it is given on a Canvas.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
