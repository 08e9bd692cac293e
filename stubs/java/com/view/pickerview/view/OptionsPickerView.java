// Stand-in for the Android-PickerView fork this project bundles under com.view (the original is
// com.bigkoo.pickerview, not served with these names): a dialog with up to three linked wheels.
package com.view.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.view.pickerview.listener.OnOptionsSelectListener;
import com.view.wheel.model.PickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int submitColor;
    private final int cancelColor;
    private final int textSize;
    private final int[] selected;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2 = Collections.emptyList();
    private List<List<List<T>>> options3 = Collections.emptyList();
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int submitColor,
            int cancelColor, int textSize, int[] selected) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.textSize = textSize;
        this.selected = selected;
    }

    /** Second and third lists are indexed by the choices of the wheels before them. */
    @SuppressWarnings("unchecked")
    public void setPicker(List<T> options1, List<? extends List<T>> options2, List<? extends List<? extends List<T>>> options3) {
        this.options1 = options1;
        this.options2 = (List<List<T>>) options2;
        this.options3 = (List<List<List<T>>>) options3;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = addWheel(row);
        wheel2 = addWheel(row);
        wheel3 = addWheel(row);
        fill(wheel1, options1, selected[0]);
        refillWheels2And3(selected[1], selected[2]);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refillWheels2And3(0, 0);
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(wheel3, at(at(options3, wheel1.getValue()), newVal), 0);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setPositiveButton(colored(android.R.string.ok, submitColor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), wheel1);
                    }
                })
                .setNegativeButton(colored(android.R.string.cancel, cancelColor), null)
                .create();
        dialog.show();
    }

    private void refillWheels2And3(int index2, int index3) {
        fill(wheel2, at(options2, wheel1.getValue()), index2);
        fill(wheel3, at(at(options3, wheel1.getValue()), wheel2.getValue()), index3);
    }

    private NumberPicker addWheel(LinearLayout row) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private static <E> List<E> at(List<? extends List<E>> lists, int index) {
        return index >= 0 && index < lists.size() ? lists.get(index) : Collections.<E>emptyList();
    }

    private void fill(NumberPicker wheel, List<?> items, int index) {
        wheel.setDisplayedValues(null);
        if (items.isEmpty()) {
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            wheel.setDisplayedValues(new String[]{""});
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof PickerViewData ? ((PickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(index, texts.length - 1)));
    }

    private CharSequence colored(int textRes, int color) {
        SpannableString s = new SpannableString(context.getString(textRes));
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        return s;
    }
}
