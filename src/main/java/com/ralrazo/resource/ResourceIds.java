/*
 * Groups fixed integer resource ids into nested constant classes, one class per kind of resource.
 * In Styleable, each int array lists attribute ids, and the int constants beside it are positions
 * into that array, so code reading the attributes looks up an entry by its index constant.
 */
package com.ralrazo.resource;

/**
 * resource ids
 * */
public final class ResourceIds {

    /**
     * Each index constant must equal the position of its entry in the matching array. If an id is
     * added or reordered in an array, every index after that spot has to shift with it.
     */
    public static final class Styleable {
        public static final int CalendarLayout_default_view=0;
        /**
         * This array has a single entry, so its only valid index is 0.
         */
        public static final int[]CalendarLayout={2130772054};
        public static final int DragDisplayBoard_board_select_circle_color=0;
        public static final int DragDisplayBoard_board_select_border_color=1;
        /**
         * There are two entries, so the valid indexes are 0 and 1, matching the two constants
         * above.
         */
        public static final int[]DragDisplayBoard={2130772122,2130772123};
        public static final int RangeBaseView_selected_text_color = 0;
        public static final int RangeBaseView_selected_circle_color = 1;
        public static final int RangeBaseView_selected_circle_today_color = 2;
        public static final int RangeBaseView_normal_text_color = 3;
        public static final int RangeBaseView_today_text_color = 4;
        public static final int RangeBaseView_lunar_text_color = 5;
        public static final int RangeBaseView_accept_hint_circle_color = 6;
        public static final int RangeBaseView_error_hint_circle_color = 7;
        public static final int RangeBaseView_holiday_color = 8;
        public static final int RangeBaseView_last_or_next_range_text_color = 9;
        public static final int RangeBaseView_day_text_size = 10;
        public static final int RangeBaseView_day_lunar_text_size = 11;
        public static final int RangeBaseView_show_task_hint = 12;
        public static final int RangeBaseView_show_lunar = 13;
        public static final int RangeBaseView_show_holiday_hint = 14;
        public static final int RangeBaseView_last_next_month_clickable = 15;
        /**
         * There are sixteen entries, so the valid indexes run from 0 to 15. For example,
         * RangeBaseView_show_lunar is 13, which selects the fourteenth value in this list.
         */
        public static final int[] RangeBaseView = {
                2130772203, 2130772204,
                2130772205,
                2130772206, 2130772207,
                2130772208,
                2130772209, 2130772210,2130772211,
                2130772212, 2130772213,
                2130772214,
                2130772215,2130772216,2130772217,2130772218
        };
        public static final int WeekBarView_week_text_normal_color = 0;
        public static final int WeekBarView_week_text_weekend_color = 1;
        public static final int WeekBarView_week_text_size=2;
        /**
         * There are three entries, so the valid indexes run from 0 to 2.
         */
        public static final int[] WeekBarView = {
                2130772497, 2130772498,
                2130772499
        };
    }
    /**
     * These are plain id values that code looks up directly, not indexes into arrays.
     */
    public static final class Dimen{
        public static final int task_circle_radius= 2131231428;
        public static final int week_calendar_height=2131231525;
        public static final int auto_scroll_distance=2131230865;
        public static final int week_bar_height=2131231524;
        public static final int month_calendar_height=2131231184;
        public static final int calendar_min_distance= 2131230883;
    }
    public static final class Drawable2{
        public static final int bg_no_task= 2130903040;
        public static final int ic_rest_day=2130903041;
        public static final int ic_work_day=2130903042;
    }

    public static final class Value{
        public static final int calendar_week=2131558400;
    }

    /**
     * Unlike the other groups, these copy their values from constants defined elsewhere instead of
     * fixing number literals here.
     */
    public static final class Id{
        public static final int mcvCalendar=R.id.mcvCalendar;
        public static final int rlMonthCalendar=R.id.rlMonthCalendar;
        public static final int week=R.id.week;
        public static final int month=R.id.month;
        public static final int clLayout=R.id.clLayout;
        public static final int wcvCalendar=R.id.wcvCalendar;
        public static final int lvCalendarList=R.id.lvCalendarList;
        public static final int rlCalendarList =R.id.rlCalendarList;
    }
}
