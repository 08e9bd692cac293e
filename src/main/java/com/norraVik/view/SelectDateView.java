/*
 * Picks a single date, a date range or a month, and returns the choice as JSON to a web page
 * through ActivitySwitcher. restoreState parses the mode and the initial times; if it has not run
 * by onCreateView, mode 1 with startTime 0 is shown. refreshView then shows either a calendar
 * picker (one day in mode 1, a range in mode 2) or, in mode 3, a list of three years with twelve
 * month cells each. The calendar listener, the month-cell listener and the today button all write
 * startTime and endTime, which are epoch seconds with 0 meaning unset. The done item serializes
 * them with buildParams.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectDateActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.serialization.webShowCallback.WebShowSelectDate;
import com.norraVik.widget.ListViewForSv;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDateView extends BaseView {
    private SelectDateActivity dateActivity = null;
    private CalendarPickerView calendarView = null;
    private ScrollView scrollView = null;
    private ListViewForSv yearList = null;
    private TextView hintLabel1 = null;
    private TextView hintLabel2 = null;
    private TextView startDateText = null;
    private TextView endDateText = null;
    /**
     * Mode 3 shows three years: last year, this year and next year, at indices 0, 1 and 2.
     */
    private final int yearCount = 3;
    private int[] years = new int[3];
    /**
     * Zero-based month of today, used to color the today cell in the middle year row.
     */
    private int currentMonthIndex = 0;
    /**
     * Index into years of the chosen month's row, where 1 means the current year.
     */
    private int selectedYearIndex = 0;
    /**
     * Zero-based month of the chosen cell, from 0 for the first month to 11.
     */
    private int selectedMonthIndex = 0;
    private String extra = null;
    /**
     * Stays -1 until createPage is called. It is passed back with the result and matched by
     * onKeyEvent.
     */
    private int requestCode = -1;
    /**
     * 1 shows a single-day calendar, 2 a range calendar and 3 the year and month list. Any other
     * value falls through to the single-day calendar.
     */
    private int mode = 1;
    /**
     * Seconds since the epoch, where 0 means no date is chosen. endTime is written to the result
     * only in mode 2.
     */
    private int startTime = 0;
    private int endTime = 0;

    /**
     * Pairs a month cell's tappable layout with its label, so selection highlighting can restyle
     * both.
     */
    class DayCell {
        RelativeLayout layout = null;
        TextView textView = null;

        DayCell(RelativeLayout rl, TextView tv) {
            this.layout = rl;
            this.textView = tv;
        }

        RelativeLayout getLayout() {
            return this.layout;
        }

        TextView getTextView() {
            return this.textView;
        }
    }

    private class YearAdapter extends BaseAdapter {
        /**
         * Maps a year row index to that row's twelve cells. The click handler uses it to find the
         * previously selected cell, which may be in another row.
         */
        HashList<Integer, ConcurrentObjectList<DayCell>> cellCache;

        /**
         * Binds one inflated year row: it sets the title, collects the twelve month cells in
         * display order, attaches one shared click listener, and applies the today and selection
         * colors.
         */
        class YearHolder {
            int position = 0;
            TextView titleView = null;
            ConcurrentObjectList<DayCell> cells = new ConcurrentObjectList();

            YearHolder(View view, int pos) {
                this.position = pos;
                this.titleView = (TextView) view.findViewById(R.id.title);
                this.titleView.setText(String.valueOf(SelectDateView.this.years[this.position]) + SelectDateView.this.dateActivity.getStringRes(R.string.year));
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view is matched against the cells by identity, so the
                        // matching index i is the zero-based month.
                        int s = YearHolder.this.cells.size();
                        for (int i = 0; i < s; i++) {
                            DayCell cell = YearHolder.this.cells.get(i);
                            if (v == cell.getLayout()) {
                                // The previously selected cell is looked up through cellCache, so
                                // the row holding the old selection must already have been built.
                                DayCell lastCell = YearAdapter.this.cellCache.get(Integer.valueOf(SelectDateView.this.selectedYearIndex)).get(SelectDateView.this.selectedMonthIndex);
                                // The old cell gets the today text color back only if it is
                                // today's month in the middle row; otherwise it gets the normal
                                // color.
                                if (SelectDateView.this.selectedYearIndex == 1 && SelectDateView.this.selectedMonthIndex == SelectDateView.this.currentMonthIndex) {
                                    lastCell.getLayout().setBackgroundResource(R.color.white);
                                    lastCell.getTextView().setTextColor(SelectDateView.this.dateActivity.getColorRes(R.color.work_report_today));
                                } else {
                                    lastCell.getLayout().setBackgroundResource(R.color.white);
                                    lastCell.getTextView().setTextColor(SelectDateView.this.dateActivity.getColorRes(R.color.work_report_color));
                                }
                                cell.getLayout().setBackgroundResource(R.color.work_report_select);
                                cell.getTextView().setTextColor(SelectDateView.this.dateActivity.getColorRes(R.color.white));
                                YearAdapter.this.notifyDataSetChanged();
                                // The selection indices are updated after restyling, because the
                                // old cell is found from their previous values.
                                SelectDateView.this.selectedYearIndex = YearHolder.this.position;
                                SelectDateView.this.selectedMonthIndex = i;
                                // The label shows the chosen month as yyyy-MM. startTime itself is
                                // set from these indices only when the done item is pressed.
                                SelectDateView.this.startDateText.setText(TimeUtil.formatTime(SelectDateView.this.toTimestampOfMonth(SelectDateView.this.years[YearHolder.this.position], i), "yyyy-MM"));
                                return;
                            }
                        }
                    }
                };
                // Cells are added in this order so that list index equals month index: rl_11 to
                // rl_16 give months 0 to 5, and rl_21 to rl_26 give months 6 to 11.
                RelativeLayout nov_rl = (RelativeLayout) view.findViewById(R.id.rl_11);
                TextView nov_tv = (TextView) view.findViewById(R.id.tv_11);
                nov_rl.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl, nov_tv));
                RelativeLayout nov_rl2 = (RelativeLayout) view.findViewById(R.id.rl_12);
                TextView nov_tv2 = (TextView) view.findViewById(R.id.tv_12);
                nov_rl2.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl2, nov_tv2));
                RelativeLayout nov_rl3 = (RelativeLayout) view.findViewById(R.id.rl_13);
                TextView nov_tv3 = (TextView) view.findViewById(R.id.tv_13);
                nov_rl3.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl3, nov_tv3));
                RelativeLayout nov_rl4 = (RelativeLayout) view.findViewById(R.id.rl_14);
                TextView nov_tv4 = (TextView) view.findViewById(R.id.tv_14);
                nov_rl4.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl4, nov_tv4));
                RelativeLayout nov_rl5 = (RelativeLayout) view.findViewById(R.id.rl_15);
                TextView nov_tv5 = (TextView) view.findViewById(R.id.tv_15);
                nov_rl5.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl5, nov_tv5));
                RelativeLayout nov_rl6 = (RelativeLayout) view.findViewById(R.id.rl_16);
                TextView nov_tv6 = (TextView) view.findViewById(R.id.tv_16);
                nov_rl6.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl6, nov_tv6));
                RelativeLayout nov_rl7 = (RelativeLayout) view.findViewById(R.id.rl_21);
                TextView nov_tv7 = (TextView) view.findViewById(R.id.tv_21);
                nov_rl7.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl7, nov_tv7));
                RelativeLayout nov_rl8 = (RelativeLayout) view.findViewById(R.id.rl_22);
                TextView nov_tv8 = (TextView) view.findViewById(R.id.tv_22);
                nov_rl8.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl8, nov_tv8));
                RelativeLayout nov_rl9 = (RelativeLayout) view.findViewById(R.id.rl_23);
                TextView nov_tv9 = (TextView) view.findViewById(R.id.tv_23);
                nov_rl9.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl9, nov_tv9));
                RelativeLayout nov_rl10 = (RelativeLayout) view.findViewById(R.id.rl_24);
                TextView nov_tv10 = (TextView) view.findViewById(R.id.tv_24);
                nov_rl10.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl10, nov_tv10));
                RelativeLayout nov_rl11 = (RelativeLayout) view.findViewById(R.id.rl_25);
                TextView nov_tv11 = (TextView) view.findViewById(R.id.tv_25);
                nov_rl11.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl11, nov_tv11));
                RelativeLayout nov_rl12 = (RelativeLayout) view.findViewById(R.id.rl_26);
                TextView nov_tv12 = (TextView) view.findViewById(R.id.tv_26);
                nov_rl12.setOnClickListener(listener);
                this.cells.add(new DayCell(nov_rl12, nov_tv12));
                // Row 1 is the current year, and its today cell keeps a white background with the
                // today text color.
                if (this.position == 1) {
                    DayCell now = this.cells.get(SelectDateView.this.currentMonthIndex);
                    now.getLayout().setBackgroundResource(R.color.white);
                    now.getTextView().setTextColor(SelectDateView.this.dateActivity.getColorRes(R.color.work_report_today));
                }
                // Applied after the today styling, so when the chosen month is today's month the
                // selection colors win.
                if (this.position == SelectDateView.this.selectedYearIndex) {
                    DayCell selected = this.cells.get(SelectDateView.this.selectedMonthIndex);
                    selected.getLayout().setBackgroundResource(R.color.work_report_select);
                    selected.getTextView().setTextColor(SelectDateView.this.dateActivity.getColorRes(R.color.white));
                }
                // Only the first holder for a position is cached; later holders for the same
                // position do not replace it.
                if (!YearAdapter.this.cellCache.containsKey(Integer.valueOf(pos))) {
                    YearAdapter.this.cellCache.append(Integer.valueOf(pos), this.cells);
                }
            }
        }

        private YearAdapter() {
            this.cellCache = new HashList();
        }

        @Override
        public int getCount() {
            // The list always has three rows, one per entry in years.
            return SelectDateView.this.years.length;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(SelectDateView.this.years[position]);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        @SuppressLint({"InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A holder is built only for a newly inflated row. A reused convertView is returned
            // unchanged, with its earlier holder and styling.
            if (view == null) {
                view = SelectDateView.this.dateActivity.getLayoutInflater().inflate(R.layout.year_item, null);
                view.setTag(new YearHolder(view, position));
            }
            return view;
        }
    }

    public static SelectDateView create(BaseActivity activity) {
        SelectDateView view = new SelectDateView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.dateActivity = (SelectDateActivity) activity;
    }

    public SelectDateView() {
        setLayoutResId(R.layout.select_date);
    }

    /**
     * Kept only to be passed back with the result.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Only records the request code; no view work happens here.
     */
    public void createPage(int requestCode) {
        this.requestCode = requestCode;
    }

    public void restoreState(String param) {
        parseParams(param);
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // A key event is claimed only when its code equals the request code.
        if (this.requestCode == keyCode) {
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.calendarView = (CalendarPickerView) this.rootView.findViewById(R.id.calendar_of_date);
        this.yearList = (ListViewForSv) this.rootView.findViewById(R.id.lv_calendar_of_month);
        this.scrollView = (ScrollView) this.rootView.findViewById(R.id.sv_calendar_of_month);
        this.hintLabel1 = (TextView) this.rootView.findViewById(R.id.tv_select_date_hint1);
        this.hintLabel2 = (TextView) this.rootView.findViewById(R.id.tv_select_date_hint2);
        this.startDateText = (TextView) this.rootView.findViewById(R.id.tv_select_date1);
        this.endDateText = (TextView) this.rootView.findViewById(R.id.tv_select_date2);
        ((RelativeLayout) this.rootView.findViewById(R.id.rl_today)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // In range mode the today button selects a working week. The Calendar constants
                // used here are DAY_OF_WEEK (7), WEEK_OF_YEAR (3), SUNDAY (1), MONDAY (2) and
                // FRIDAY (6).
                if (SelectDateView.this.mode == 2) {
                    // Monday to Friday of the current week; on Sunday use the previous week
                    if (c.get(7) == 1) {
                        c.add(3, -1);
                    }
                    c.set(7, 2);
                    // Both ends keep the current time of day, since only the weekday field is
                    // changed.
                    SelectDateView.this.startTime = SelectDateView.this.toTimestamp(c.getTime());
                    c.set(7, 6);
                    SelectDateView.this.endTime = SelectDateView.this.toTimestamp(c.getTime());
                    SelectDateView.this.updateDateViews(true);
                    return;
                }
                // In the other modes today becomes the start and the end is cleared. Mode 3
                // rebuilds the month list so today's month is highlighted, while mode 1
                // re-initializes the single calendar.
                SelectDateView.this.startTime = SelectDateView.this.toTimestamp(c.getTime());
                SelectDateView.this.endTime = 0;
                if (SelectDateView.this.mode == 3) {
                    SelectDateView.this.setupYearList();
                    return;
                }
                SelectDateView.this.updateDateViews(false);
            }
        });
        // Builds the visible picker from the mode parsed earlier.
        refreshView();
        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.dateActivity.backAndRelease();
                break;
            case R.id.item_first:
                // In mode 3 the chosen cell becomes the first of that month at local midnight. For
                // example, year index 1 and month index 2 give the first day of this year's third
                // month.
                if (this.mode == 3) {
                    this.startTime = toTimestampOfMonth(this.years[this.selectedYearIndex], this.selectedMonthIndex);
                    this.endTime = 0;
                }
                // Sends the JSON from buildParams, with the request code and extra, to the web
                // page, then leaves this screen.
                ActivitySwitcher.openWebAppWithCallback(this.dateActivity, this.requestCode, this.extra, -1, -1, -1, new WebShowSelectDate(buildParams()));
                this.dateActivity.onBackPressed();
                break;
        }
        // Home, done and unknown ids are all reported as handled.
        return true;
    }

    private void refreshView() {
        if (this.mode == 3) {
            // 8 is View.GONE and 0 is View.VISIBLE, so only one of the calendar and the month list
            // is shown.
            this.calendarView.setVisibility(8);
            this.scrollView.setVisibility(0);
            setupYearList();
            return;
        }
        boolean isRangeMode;
        if (this.mode == 2) {
            isRangeMode = true;
        } else {
            isRangeMode = false;
        }
        this.scrollView.setVisibility(8);
        this.calendarView.setVisibility(0);
        // The listener is bound after init, using the same range flag the calendar was built with.
        updateDateViews(isRangeMode);
        bindSelectionListener(isRangeMode);
    }

    private void updateDateViews(boolean isRangeMode) {
        int _now = TimeUtil.getElapsedSeconds();
        // Years are offset by 1900 because the Date(year, month, day) constructor counts from
        // 1900. Its month is zero-based, hence startMonth - 1 below.
        int selectedYear = Integer.valueOf(TimeUtil.formatTime(_now, "yyyy")).intValue() - 1900;
        int startYear = Integer.valueOf(TimeUtil.formatTime(this.startTime, "yyyy")).intValue() - 1900;
        int startMonth = Integer.valueOf(TimeUtil.formatTime(this.startTime, "MM")).intValue();
        int startDay = Integer.valueOf(TimeUtil.formatTime(this.startTime, "dd")).intValue();
        // Rebuilding the start from its formatted year, month and day gives local midnight,
        // matching the day-based bounds.
        Date startDate = new Date(startYear, startMonth - 1, startDay);
        // The picker spans Jan 1 of last year to Dec 31 of next year. If today is in year Y, a
        // start in year Y-2 is out of range and no date is preselected.
        Date minDate = new Date(selectedYear - 1, 0, 1);
        Date maxDate = new Date(selectedYear + 1, 11, 31);
        // An unset start (0) is never preselected.
        boolean startInRange = this.startTime != 0 && isInRange(startDate, minDate, maxDate);
        if (isRangeMode) {
            int endYear = Integer.valueOf(TimeUtil.formatTime(this.endTime, "yyyy")).intValue() - 1900;
            int endMonth = Integer.valueOf(TimeUtil.formatTime(this.endTime, "MM")).intValue();
            int endDay = Integer.valueOf(TimeUtil.formatTime(this.endTime, "dd")).intValue();
            Date endDate = new Date(endYear, endMonth - 1, endDay);
            this.hintLabel1.setText(this.dateActivity.getStringRes(R.string.week_work_report_start_time));
            this.hintLabel2.setVisibility(0);
            this.startDateText.setText(this.startTime == 0 ? "" : TimeUtil.formatTime(this.startTime, "yyyy-MM-dd"));
            this.endDateText.setVisibility(0);
            this.endDateText.setText(this.endTime == 0 ? "" : TimeUtil.formatTime(this.endTime, "yyyy-MM-dd"));
            // In range mode the done item needs both ends to be set.
            this.dateActivity.getHeadMenu().setItemEnabled(0, this.startTime != 0 && this.endTime != 0);
            // Both ends are preselected only when both lie within the bounds and the start is
            // strictly earlier. An equal or reversed pair falls back to preselecting the start
            // alone.
            if (startInRange && isInRange(endDate, minDate, maxDate) && startDate.before(endDate)) {
                ArrayList<Date> dates = new ArrayList<>();
                dates.add(startDate);
                dates.add(endDate);
                this.calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(dates);
                return;
            }
            if (startInRange) {
                this.calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(startDate);
                return;
            }
            // With no usable start, the range calendar opens with nothing selected.
            this.calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.RANGE);
            return;
        }
        this.hintLabel1.setText(this.dateActivity.getStringRes(R.string.day_work_report_time));
        this.startDateText.setText(this.startTime == 0 ? "" : TimeUtil.formatTime(this.startTime, "yyyy-MM-dd"));
        // In single mode done is enabled whenever a start exists.
        this.dateActivity.getHeadMenu().setItemEnabled(0, this.startTime != 0);
        if (startInRange) {
            this.calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(startDate);
            return;
        }
        this.calendarView.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.SINGLE);
    }

    private void bindSelectionListener(final boolean isRangeMode) {
        this.calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if (isRangeMode) {
                    // Range mode reads both ends from the picker rather than using the tapped
                    // date, since the tap may have set either end.
                    Date start = SelectDateView.this.calendarView.getSelectedStartDate();
                    Date end = SelectDateView.this.calendarView.getSelectedEndDate();
                    SelectDateView.this.startTime = start == null ? 0 : SelectDateView.this.toTimestamp(start);
                    // With only one end picked, the end equals the start, giving a one-day range,
                    // and done is enabled whenever a start exists.
                    SelectDateView.this.endTime = end == null ? SelectDateView.this.startTime : SelectDateView.this.toTimestamp(end);
                    SelectDateView.this.dateActivity.getHeadMenu().setItemEnabled(0, start != null);
                    SelectDateView.this.startDateText.setText(SelectDateView.this.startTime == 0 ? "" : TimeUtil.formatTime(SelectDateView.this.startTime, "yyyy-MM-dd"));
                    SelectDateView.this.endDateText.setText(SelectDateView.this.endTime == 0 ? "" : TimeUtil.formatTime(SelectDateView.this.endTime, "yyyy-MM-dd"));
                    return;
                }
                // Single mode stores the tapped day and clears the end.
                SelectDateView.this.startTime = SelectDateView.this.toTimestamp(date);
                SelectDateView.this.endTime = 0;
                SelectDateView.this.startDateText.setText(TimeUtil.formatTime(SelectDateView.this.startTime, "yyyy-MM-dd"));
            }
        });
    }

    private void setupYearList() {
        int now = TimeUtil.getElapsedSeconds();
        int nowYear = Integer.valueOf(TimeUtil.formatTime(now, "yyyy")).intValue();
        int nowMonth = Integer.valueOf(TimeUtil.formatTime(now, "MM")).intValue();
        int startYear = Integer.valueOf(TimeUtil.formatTime(this.startTime, "yyyy")).intValue();
        int startMonth = Integer.valueOf(TimeUtil.formatTime(this.startTime, "MM")).intValue();
        this.hintLabel1.setText(this.dateActivity.getStringRes(R.string.month_work_report_time));
        this.startDateText.setText(TimeUtil.formatTime(this.startTime, "yyyy-MM"));
        // last year, this year and next year
        for (int i = 0; i < 3; i++) {
            // If now is in year Y, years becomes Y-1, Y and Y+1.
            this.years[i] = (nowYear - 1) + i;
        }
        this.currentMonthIndex = nowMonth - 1;
        // A start within one year of now selects its cell; for example, a start in the third month
        // of the previous year gives year index 0 and month index 2. Any other start is replaced
        // by now, which selects today's month in the middle row.
        if (Math.abs(startYear - nowYear) <= 1) {
            this.selectedYearIndex = (startYear - nowYear) + 1;
            this.selectedMonthIndex = startMonth - 1;
        } else {
            this.startTime = now;
            this.endTime = 0;
            this.selectedYearIndex = 1;
            this.selectedMonthIndex = this.currentMonthIndex;
        }
        // A new adapter each time brings a fresh cellCache, so cells from an earlier list are not
        // reused.
        this.yearList.setAdapter(new YearAdapter());
    }

    private int toTimestampOfMonth(int year, int month) {
        // month is zero-based, and the result is local midnight on the first of that month, in
        // seconds.
        return toTimestamp(new Date(year - 1900, month, 1));
    }

    private int toTimestamp(Date date) {
        // Milliseconds are truncated to whole seconds and narrowed to int.
        return (int) (date.getTime() / 1000);
    }

    private boolean isInRange(Date date, Date min, Date max) {
        // Both bounds are inclusive.
        return !date.before(min) && !date.after(max);
    }

    private void parseParams(String params) {
        // Defaults are set before parsing, so a failed parse keeps them. Bad JSON gives mode 1
        // starting now, and a missing startTime keeps the parsed type with now as the start.
        this.mode = 1;
        this.startTime = TimeUtil.getElapsedSeconds();
        this.endTime = 0;
        try {
            JSONObject json = new JSONObject(params);
            this.mode = json.getInt("type");
            this.startTime = json.getInt("startTime");
            // endTime is read only in range mode and stays 0 otherwise.
            if (this.mode == 2) {
                this.endTime = json.getInt("endTime");
            }
        } catch (JSONException e) {
            Logger2.error("debugTest", "SelectDateView," + e);
        }
    }

    private String buildParams() {
        // An empty string is returned if serializing fails. endTime is included only in mode 2,
        // mirroring parseParams.
        String data = "";
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("type", this.mode);
            json.put("startTime", this.startTime);
            if (this.mode == 2) {
                json.put("endTime", this.endTime);
            }
            data = json.toString();
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return data;
        }
    }
}
