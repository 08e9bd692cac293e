// Stand-in for times-square's CalendarPickerView (com.squareup.timessquare) with the two getters
// this project's fork adds (getSelectedStartDate/EndDate). The served 1.6.5 lacks them, so the
// picker is written here: a list of months between the init dates, each a 7-column day grid drawn
// on a Canvas, where taps select one day or a range.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {
    public enum SelectionMode {
        SINGLE, MULTIPLE, RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final List<Calendar> months = new ArrayList<>();
    private final List<Calendar> selected = new ArrayList<>();
    private Calendar minDate;
    private Calendar maxDate;
    private SelectionMode mode = SelectionMode.SINGLE;
    private OnDateSelectedListener listener;
    private final MonthAdapter adapter = new MonthAdapter();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setDivider(null);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            select(date);
            return this;
        }

        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            for (Date d : dates) {
                select(d);
            }
            return this;
        }
    }

    /** Shows the months from minDate up to, but not including, the day maxDate. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = dayOf(minDate);
        this.maxDate = dayOf(maxDate);
        selected.clear();
        months.clear();
        Calendar month = (Calendar) this.minDate.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.before(this.maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Date getSelectedStartDate() {
        return selected.isEmpty() ? null : selected.get(0).getTime();
    }

    /** The end of a range; null while only one day is chosen. */
    public Date getSelectedEndDate() {
        return selected.size() < 2 ? null : selected.get(selected.size() - 1).getTime();
    }

    private void select(Date date) {
        Calendar day = dayOf(date);
        if (day.before(minDate) || !day.before(maxDate)) {
            return;
        }
        if (mode == SelectionMode.SINGLE || (mode == SelectionMode.RANGE && selected.size() != 1)) {
            selected.clear();
        }
        if (mode == SelectionMode.RANGE && selected.size() == 1 && day.before(selected.get(0))) {
            selected.clear();
        }
        selected.add(day);
        invalidateViews();
        int index = months.indexOf(monthOf(day));
        if (index >= 0) {
            setSelection(index);
        }
    }

    private boolean isDaySelected(Calendar day) {
        if (mode == SelectionMode.RANGE && selected.size() == 2) {
            return !day.before(selected.get(0)) && !day.after(selected.get(1));
        }
        return selected.contains(day);
    }

    private static Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar monthOf(Calendar day) {
        Calendar m = (Calendar) day.clone();
        m.set(Calendar.DAY_OF_MONTH, 1);
        return m;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.month = months.get(position);
            view.requestLayout();
            view.invalidate();
            return view;
        }
    }

    /** One month: a title row and up to six week rows of day numbers. */
    private class MonthView extends View {
        Calendar month;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;

        MonthView(Context context) {
            super(context);
        }

        private float rowHeight() {
            return 40 * density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rowHeight() * 7));
        }

        private int firstColumn() {
            return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 7f;
            float row = rowHeight();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * density);
            paint.setColor(Color.BLACK);
            canvas.drawText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime()), getWidth() / 2f,
                    row * 0.7f, paint);
            Calendar day = (Calendar) month.clone();
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                int index = firstColumn() + d - 1;
                float cx = cell * (index % 7) + cell / 2;
                float top = row * (1 + index / 7);
                boolean enabled = !day.before(minDate) && day.before(maxDate);
                if (isDaySelected(day)) {
                    paint.setColor(0xFF3D8DF0);
                    canvas.drawCircle(cx, top + row / 2, Math.min(cell, row) * 0.42f, paint);
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(enabled ? Color.BLACK : Color.LTGRAY);
                }
                canvas.drawText(String.valueOf(d), cx, top + row * 0.65f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int column = (int) (event.getX() / (getWidth() / 7f));
                int rowIndex = (int) (event.getY() / rowHeight()) - 1;
                int d = rowIndex * 7 + column - firstColumn() + 1;
                if (rowIndex >= 0 && d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    Calendar day = (Calendar) month.clone();
                    day.set(Calendar.DAY_OF_MONTH, d);
                    if (!day.before(minDate) && day.before(maxDate)) {
                        select(day.getTime());
                        if (listener != null) {
                            listener.onDateSelected(day.getTime());
                        }
                    }
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
