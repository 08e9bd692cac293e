package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralrazo.resource.ResourceIds;
import com.library.calendar.listener.DateRangeListener;
import com.library.calendar.listener.DateSelectListener;
import com.library.calendar.util.DateUtils;
import com.library.calendar.util.HolidayManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历页的基类
 *
 * Draws a grid of day cells, seven to a row, and tells the DateRangeListener about a tapped day.
 * Subclasses say how many rows there are and which date each cell holds. The select date is the
 * day this page stands for; only the page that is current draws its selection circle. Hint dates
 * (day timestamps in seconds) get a dot under the day number.
 */
public abstract class CalendarView extends View {
    protected int selectYear, selectMonth, selectDay;
    /** true for the page that the pager shows, position 1 */
    protected boolean isCurrent = false;

    protected DateRangeListener dateClickListener;
    protected DateSelectListener selectingDayGetter;
    private List<Integer> acceptHintDates;
    private List<Integer> errorHintDates;

    protected int selectedTextColor, selectedCircleColor, selectedCircleTodayColor, normalTextColor,
            todayTextColor, lunarTextColor, acceptHintColor, errorHintColor, holidayColor,
            lastOrNextTextColor;
    protected float dayTextSize, lunarTextSize;
    protected boolean showTaskHint, showLunar, showHolidayHint, lastNextMonthClickable;

    protected Paint paint;
    private GestureDetector gestureDetector;

    public CalendarView(Context context, TypedArray typedArray) {
        super(context);
        readAttributes(typedArray);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int column = (int) (e.getX() / getCellWidth());
                int row = (int) (e.getY() / getCellHeight());
                if (column >= 0 && column < 7 && row >= 0 && row < getRowCount()) {
                    onCellClicked(getCellDate(row, column));
                }
                return true;
            }
        });
    }

    private void readAttributes(TypedArray typedArray) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        selectedTextColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_selected_text_color, Color.WHITE);
        selectedCircleColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_selected_circle_color, Color.parseColor("#5eb0ff"));
        selectedCircleTodayColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_selected_circle_today_color, Color.parseColor("#ff8594"));
        normalTextColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_normal_text_color, Color.parseColor("#575471"));
        todayTextColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_today_text_color, Color.parseColor("#ff8594"));
        lunarTextColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_lunar_text_color, Color.parseColor("#acacac"));
        acceptHintColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_accept_hint_circle_color, Color.parseColor("#5eb0ff"));
        errorHintColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_error_hint_circle_color, Color.parseColor("#ff8594"));
        holidayColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_holiday_color, Color.parseColor("#ff8594"));
        lastOrNextTextColor = typedArray.getColor(ResourceIds.Styleable.RangeBaseView_last_or_next_range_text_color, Color.parseColor("#acacac"));
        // Sizes are whole sp values, like the week bar's text size.
        dayTextSize = typedArray.getInteger(ResourceIds.Styleable.RangeBaseView_day_text_size, 13) * scaledDensity;
        lunarTextSize = typedArray.getInteger(ResourceIds.Styleable.RangeBaseView_day_lunar_text_size, 8) * scaledDensity;
        showTaskHint = typedArray.getBoolean(ResourceIds.Styleable.RangeBaseView_show_task_hint, true);
        showLunar = typedArray.getBoolean(ResourceIds.Styleable.RangeBaseView_show_lunar, false);
        showHolidayHint = typedArray.getBoolean(ResourceIds.Styleable.RangeBaseView_show_holiday_hint, false);
        lastNextMonthClickable = typedArray.getBoolean(ResourceIds.Styleable.RangeBaseView_last_next_month_clickable, true);
    }

    /** number of week rows of this page */
    protected abstract int getRowCount();

    /**
     * The date of a cell: year, month (0-based), day, and 0 when it lies outside this page's own
     * range (a day of the last or next month), otherwise 1.
     */
    protected abstract int[] getCellDate(int row, int column);

    /**
     * A tap on a day of this page selects it and tells the listener.
     */
    protected void onCellClicked(int[] date) {
        if (date[3] == 0) {
            return;
        }
        setDate(date[0], date[1], date[2]);
        invalidate();
        if (selectingDayGetter != null) {
            selectingDayGetter.onDateSelected(new int[]{date[0], date[1], date[2]});
        }
        if (dateClickListener != null) {
            dateClickListener.onDateRangeSet(date[0], date[1], date[2]);
        }
    }

    public void setOnDateClickListener(DateRangeListener listener) {
        this.dateClickListener = listener;
    }

    public void setGetSelectingDay(DateSelectListener selectingDayGetter) {
        this.selectingDayGetter = selectingDayGetter;
    }

    public void setHintDates(List<Integer> acceptHintDates, List<Integer> errorHintDates) {
        this.acceptHintDates = acceptHintDates;
        this.errorHintDates = errorHintDates;
    }

    public void setDate(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
    }

    public int getSelectYear() {
        return selectYear;
    }

    public int getSelectMonth() {
        return selectMonth;
    }

    public int getSelectDay() {
        return selectDay;
    }

    /**
     * Draws the page again.
     */
    public void update(boolean isCurrent) {
        this.isCurrent = isCurrent;
        invalidate();
    }

    /**
     * Lays the page out again, for a changed size, and draws it.
     */
    public void refresh(boolean isCurrent) {
        this.isCurrent = isCurrent;
        requestLayout();
        invalidate();
    }

    protected float getCellWidth() {
        return getWidth() / 7f;
    }

    protected float getCellHeight() {
        return (float) getHeight() / getRowCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Set<Integer> acceptDays = toDayKeys(acceptHintDates);
        Set<Integer> errorDays = toDayKeys(errorHintDates);
        Calendar today = Calendar.getInstance();
        int todayKey = dayKey(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        int selectedKey = dayKey(selectYear, selectMonth, selectDay);
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;

        for (int row = 0; row < getRowCount(); row++) {
            for (int column = 0; column < 7; column++) {
                int[] date = getCellDate(row, column);
                int key = dayKey(date[0], date[1], date[2]);
                float cx = cellWidth * column + cellWidth / 2;
                float cy = cellHeight * row + cellHeight / 2;
                boolean selected = isCurrent && date[3] == 1 && key == selectedKey;

                if (selected) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(key == todayKey ? selectedCircleTodayColor : selectedCircleColor);
                    canvas.drawCircle(cx, cy, radius, paint);
                }

                int textColor;
                if (selected) {
                    textColor = selectedTextColor;
                } else if (date[3] == 0) {
                    textColor = lastOrNextTextColor;
                } else if (key == todayKey) {
                    textColor = todayTextColor;
                } else {
                    textColor = normalTextColor;
                }
                paint.setColor(textColor);
                paint.setTextSize(dayTextSize);
                String holidayName = showLunar ? HolidayManager.getHolidayName(date[0], date[1], date[2]) : "";
                float textY = holidayName.length() > 0 ? cy : cy - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(String.valueOf(date[2]), cx, textY, paint);

                if (holidayName.length() > 0) {
                    paint.setColor(selected ? selectedTextColor : lunarTextColor);
                    paint.setTextSize(lunarTextSize);
                    canvas.drawText(holidayName, cx, cy - paint.ascent() + radius * 0.1f, paint);
                }

                if (showTaskHint && date[3] == 1) {
                    int hintColor = 0;
                    if (errorDays.contains(key)) {
                        hintColor = errorHintColor;
                    } else if (acceptDays.contains(key)) {
                        hintColor = acceptHintColor;
                    }
                    if (hintColor != 0) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(hintColor);
                        canvas.drawCircle(cx, cy + radius * 0.75f, radius * 0.1f, paint);
                    }
                }

                if (showHolidayHint && date[3] == 1 && isHoliday(row, column)) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(holidayColor);
                    canvas.drawCircle(cx + radius * 0.8f, cy - radius * 0.8f, radius * 0.12f, paint);
                }
            }
        }
    }

    /**
     * Whether the holiday data marks this cell; only month pages have such data.
     */
    protected boolean isHoliday(int row, int column) {
        return false;
    }

    private static int dayKey(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    private static Set<Integer> toDayKeys(List<Integer> timestamps) {
        Set<Integer> keys = new HashSet<>();
        if (timestamps != null) {
            for (Integer timestamp : timestamps) {
                if (timestamp != null) {
                    int[] fields = DateUtils.toFields(timestamp);
                    keys.add(dayKey(fields[0], fields[1], fields[2]));
                }
            }
        }
        return keys;
    }
}
