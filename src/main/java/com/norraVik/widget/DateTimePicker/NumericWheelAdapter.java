/*
 * Supplies wheel items for an inclusive integer range, mapping index i to minValue + i and
 * rendering it as text, through a String.format pattern when one is given. getItemView fills a
 * reused or newly made item view with that text and returns null for indexes outside the range.
 */
package com.norraVik.widget.DateTimePicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter extends AbstractWheelAdapter {
    
    private int minValue;
    private int maxValue;
    
    private String valueFormat;
    private String label;
    /**
     * With no format, values are shown through Integer.toString.
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String valueFormat) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueFormat = valueFormat;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // For 1..12 with "%02d", index 0 gives "01", and index 12 is out of range and gives null.
        if (index >= 0 && index < getItemsCount()) {
            int itemValue = minValue + index;
            return valueFormat != null ? String.format(valueFormat, itemValue) : Integer.toString(itemValue);
        }
        return null;
    }
    
    @Override
    public int getItemsCount() {
        // Both ends count, so 0..59 yields 60 items.
        return maxValue - minValue + 1;
    }
    
    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                convertView = getView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                
                // When itemResourceId is -1, the text view is also passed to configureTextView.
                if (itemResourceId == -1) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }
    
    public void setLabel(String  label)
    {
    	this.label = label;
    }
}
