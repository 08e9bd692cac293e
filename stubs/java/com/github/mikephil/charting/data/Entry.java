// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting), which no Maven repository serves:
// the line chart the CRM statistics screens use, drawing the entries it is given on a Canvas.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
