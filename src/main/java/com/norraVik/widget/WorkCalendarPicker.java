/*
 * Lays out a one-week strip of seven day cells, each a weekday name above a day-of-month number,
 * sized from the screen width. Construction inflates the layout and caches the seven views of each
 * kind in index order; setCurrentDate then fills dayTimestamps with the start of each day in the
 * week holding the given date and restyles every cell through applyDayStyle. sundayFirst decides
 * whether the week starts on Sunday and which header and cells get the second text color. All
 * seven date cells share one click handler, and setOnClickWeekdayListener stores a
 * WeekdayClickListener in weekdayListener.
 */
package com.norraVik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;

public class WorkCalendarPicker extends LinearLayout {
    private BaseActivity activity = null;
    private TextView[] weekDayViews = null;
    private TextView[] dateViews = null;
    RelativeLayout[] dateLayouts = null;
    private RelativeLayout[] innerDateLayouts = null;
    WeekdayClickListener weekdayListener = null;

    /**
     * Never changed within this class; it selects whether cell 0 is Sunday and which cells use the
     * second text color.
     */
    private boolean sundayFirst = true;
    /**
     * Cell index of the date last given to setCurrentDate.
     */
    int todayIndex = 0;
    /**
     * Start-of-day timestamps in seconds for the seven cells; all zero until setCurrentDate runs.
     */
    int[] dayTimestamps = null;

    public WorkCalendarPicker(Context context) {
        super(context);
        // Casts the context to BaseActivity, so the picker throws ClassCastException when created
        // with any other context.
        this.initViews((BaseActivity) context);
    }

    public WorkCalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration.get(context);
        this.initViews((BaseActivity) context);
    }

    private void initViews(BaseActivity activity) {
        this.activity = activity;
        // Inflating into this makes the layout's views children of the picker, so the findViewById
        // calls below search only this picker's views.
        this.activity.getLayoutInflater().inflate(R.layout.work_calendar_picker, this);
        this.dayTimestamps = new int[7];

        weekDayViews = new TextView[7];
        dateViews = new TextView[7];
        dateLayouts = new RelativeLayout[7];
        innerDateLayouts = new RelativeLayout[7];

        // Array index i holds the layout's cell i+1, and setCurrentDate and applyDayStyle rely on
        // the same order in all four arrays.
        weekDayViews[0] = (TextView) this.findViewById(R.id.tv_week_day_1);
        weekDayViews[1] = (TextView) this.findViewById(R.id.tv_week_day_2);
        weekDayViews[2] = (TextView) this.findViewById(R.id.tv_week_day_3);
        weekDayViews[3] = (TextView) this.findViewById(R.id.tv_week_day_4);
        weekDayViews[4] = (TextView) this.findViewById(R.id.tv_week_day_5);
        weekDayViews[5] = (TextView) this.findViewById(R.id.tv_week_day_6);
        weekDayViews[6] = (TextView) this.findViewById(R.id.tv_week_day_7);

        dateViews[0] = (TextView) this.findViewById(R.id.tv_week_date_1);
        dateViews[1] = (TextView) this.findViewById(R.id.tv_week_date_2);
        dateViews[2] = (TextView) this.findViewById(R.id.tv_week_date_3);
        dateViews[3] = (TextView) this.findViewById(R.id.tv_week_date_4);
        dateViews[4] = (TextView) this.findViewById(R.id.tv_week_date_5);
        dateViews[5] = (TextView) this.findViewById(R.id.tv_week_date_6);
        dateViews[6] = (TextView) this.findViewById(R.id.tv_week_date_7);

        dateLayouts[0] = (RelativeLayout) this.findViewById(R.id.rl_week_date_1);
        dateLayouts[1] = (RelativeLayout) this.findViewById(R.id.rl_week_date_2);
        dateLayouts[2] = (RelativeLayout) this.findViewById(R.id.rl_week_date_3);
        dateLayouts[3] = (RelativeLayout) this.findViewById(R.id.rl_week_date_4);
        dateLayouts[4] = (RelativeLayout) this.findViewById(R.id.rl_week_date_5);
        dateLayouts[5] = (RelativeLayout) this.findViewById(R.id.rl_week_date_6);
        dateLayouts[6] = (RelativeLayout) this.findViewById(R.id.rl_week_date_7);

        innerDateLayouts[0] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_1);
        innerDateLayouts[1] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_2);
        innerDateLayouts[2] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_3);
        innerDateLayouts[3] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_4);
        innerDateLayouts[4] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_5);
        innerDateLayouts[5] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_6);
        innerDateLayouts[6] = (RelativeLayout) this.findViewById(R.id.rl_in_week_date_7);

        LinearLayout weekdaysLayout = (LinearLayout) this.findViewById(R.id.ll_week_days);
        LinearLayout datesLayout = (LinearLayout) this.findViewById(R.id.ll_week_dates);
        // Each cell is a seventh of the screen width; e.g. a 1080-pixel screen gives 154, so the
        // weekday row gets 154 * 2 / 3 = 102 pixels and the date row 154.
        int screenW = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int weekdaysH = screenW / 7;
        ViewGroup.LayoutParams params = weekdaysLayout.getLayoutParams();
        params.height = weekdaysH * 2 / 3;
        weekdaysLayout.setLayoutParams(params);

        params = datesLayout.getLayoutParams();
        params.height = weekdaysH;
        datesLayout.setLayoutParams(params);

        // One handler instance, built with this picker, serves all seven cells.
        WeekdayClickHandler clickHandler = new WeekdayClickHandler(this);
        for (int i = 0; i < 7; i++) {
            dateLayouts[i].setOnClickListener(clickHandler);
        }
    }


    public void setOnClickWeekdayListener(WeekdayClickListener listener) {
        this.weekdayListener = listener;
    }


    /**
     * Takes a time in seconds that may fall anywhere within the day; every cell is recomputed on
     * each call.
     */
    public void setCurrentDate(int timeStamp) {
        // Moving to the day start gives the base for the day offsets below.
        timeStamp = TimeUtil.getStartOfDay(timeStamp);
        // Sunday-first maps a weekday value of 7 to cell 0 through % 7, otherwise the value minus
        // one is the cell; header 0 gets the second color when sundayFirst and header 5 otherwise,
        // matching the cells applyDayStyle colors the same way.
        if (this.sundayFirst) {
            this.todayIndex = TimeUtil.getWeekDay(timeStamp) % 7;
            this.weekDayViews[0].setTextColor(this.activity.getColorRes(R.color.work_report_color2));
            this.weekDayViews[5].setTextColor(this.activity.getColorRes(R.color.work_report_color));
        } else {
            this.todayIndex = TimeUtil.getWeekDay(timeStamp) - 1;
            this.weekDayViews[0].setTextColor(this.activity.getColorRes(R.color.work_report_color));
            this.weekDayViews[5].setTextColor(this.activity.getColorRes(R.color.work_report_color2));
        }
        for (int i = 0; i < 7; i++) {
            // For example, if todayIndex is 3, cell 0 is the start of the day three days before the
            // given day and cell 6 is the start of the day three days after it.
            this.dayTimestamps[i] = TimeUtil.getStartOfDay(timeStamp + (i - this.todayIndex) * 86400 + 43200);
            this.weekDayViews[i].setText(TimeUtil.getWeekDayName(this.activity, this.dayTimestamps[i], false));
            this.dateViews[i].setText(TimeUtil.formatTime(this.dayTimestamps[i], "dd"));

            // Styled only after the timestamp is stored, because applyDayStyle compares it with
            // the current day.
            this.applyDayStyle(i);
        }
    }


    /**
     * Picks one style per cell by priority: the chosen date cell, then the real current day, then
     * cell 6 and the other second-color cell, then the rest.
     */
    private void applyDayStyle(int index) {
        int textColorId = R.color.white;
        int bgColorId = R.color.white;

        int timeStamp = TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds());
        if (index == this.todayIndex) {
            // The chosen cell wins over the current-day marker, so if the chosen date is today
            // only the current background shows; both background cases keep white text.
            bgColorId = R.drawable.cc_bg_calendar_current;
        } else if (this.dayTimestamps[index] == timeStamp) {
            bgColorId = R.drawable.cc_bg_calendar_today;
        } else if (index == 6 || (index == 0 && this.sundayFirst) || (index == 5 && !this.sundayFirst)) {
            bgColorId = R.color.white;
            textColorId = R.color.work_report_color2;
        } else {
            bgColorId = R.color.white;
            textColorId = R.color.work_report_color;
        }

        // bgColorId may hold a color or a drawable id; setBackgroundResource accepts either.
        this.innerDateLayouts[index].setBackgroundResource(bgColorId);
        this.dateViews[index].setTextColor(this.activity.getColorRes(textColorId));
    }
}
