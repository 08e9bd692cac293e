package com.norraVik.widget.DateTimePicker;

import android.content.Context;

/**
 * Shows the items of an array, item i showing items[i].toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            return item instanceof CharSequence ? (CharSequence) item : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
