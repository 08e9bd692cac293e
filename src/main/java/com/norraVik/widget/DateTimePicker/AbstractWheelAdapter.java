package com.norraVik.widget.DateTimePicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the wheel adapters that show one line of text per item. With itemResourceId -1 the item
 * is a plain centred TextView styled by configureTextView; otherwise it is inflated from that
 * layout and itemTextResourceId names its TextView (0: the root is the TextView).
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
    protected int itemTextResourceId = 0;
    private List<DataSetObserver> observers;

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }
        return convertView;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF585858);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    protected TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        return textResource != 0 ? (TextView) view.findViewById(textResource) : null;
    }

    protected View getView(int resource, ViewGroup parent) {
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            TextView text = new TextView(context);
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            return text;
        }
        return resource == 0 ? null : inflater.inflate(resource, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    protected void notifyDataChangedEvent() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
