/*
 * Holds a label's id, fixed at construction, with a settable name and an int color value that
 * stays 0 until setLabelColor is called.
 */
package com.norraVik.objects;

/**
 * Lightweight POJO representing a label: id, name and an extra int value.
 */
public class LabelItem {
    private int labelId;
    private String labelName = "";
    private int labelColor = 0;

    public LabelItem(int labelId, String labelName) {
        this.labelId = labelId;
        this.labelName = labelName;
    }

    public int getLabelId() {
        return this.labelId;
    }

    public String getLabelName() {
        return this.labelName;
    }

    public void setLabelName(String name) {
        this.labelName = name;
    }

    public int getLabelColor() {
        return this.labelColor;
    }

    public void setLabelColor(int color) {
        this.labelColor = color;
    }

    @Override
    public String toString() {
        // Prints only the id and name; the color is left out.
        return "[ id=" + this.labelId + ", labelName=" + this.labelName + "]";
    }
}
