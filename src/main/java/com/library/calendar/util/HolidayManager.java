/*
 * Supplies holiday data for calendar pages from a per-month table, parsed once from the
 * holiday.json asset into a static map, and from getHolidayName, which matches fixed month-day
 * pairs plus one computed April date. getInstance must run first with a Context, since it is the
 * only path that loads the table. The week helpers use a Sunday-first grid with Calendar's
 * day-of-week numbering.
 */
package com.library.calendar.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Map;

public class HolidayManager {

    private static HolidayManager instance;

    /**
     * Stays null if the asset could not be read, in which case every month gets the empty default.
     */
    private static Map<String, int[]> holidays;


    public static synchronized HolidayManager getInstance(Context context) {
        if(instance == null) {
            instance = new HolidayManager();
            loadHolidays(context);
        }

        return instance;
    }

    private static void loadHolidays(Context context) {

        try (InputStream inputStream = context.getAssets().open("holiday.json")) {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int i;

            while ((i = inputStream.read()) != -1) {
                outputStream.write(i);
            }

            // The TypeToken subclass keeps the generic Map<String, int[]> type, which a plain
            // class literal would lose to erasure.
            Type type = new TypeToken<Map<String, int[]>>(){}.getType();

            holidays = new Gson().fromJson(outputStream.toString(), type);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set; DAY_OF_WEEK is 1 for Sunday through 7 for Saturday.
        calendar.set(year, month, 1);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getWeekIndex(int year, int month, int day) {
        int firstDayOfWeek = getFirstWeekday(year, month);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        // Example: a month starting on Sunday gives first day 1; Saturday the 7th is cut to 6,
        // giving (1+6-1)/7 = 0, while Sunday the 8th gives 8/7 = 1, so a Saturday stays in the row
        // it closes.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            day -= 1;
        }

        return (firstDayOfWeek + day - 1) / 7;
    }

    public static String getHolidayName(int year, int month, int day) {

        String result = "";

        //元旦
        if (month == 0 && day == 1) {
            result = "元旦";
        //情人节
        } else if (month == 1 && day == 14) {
            result = "情人节";
        //妇女节
        } else if (month == 2 && day == 8) {
            result = "妇女节";

        } else if (month == 2 && day == 12) {
            result = "植树节";

        } else if (month == 3) {
            //愚人节
            if (day == 1) {
                result = "愚人节";
            //清明节
            } else if (day >= 4 && day <= 6) {
                // Example for 2024: 24 * 0.2422 + 4.81 - 24/4 (integer division, giving 6) =
                // 4.6228, which truncates to 4, so only 4 April gets the name.
                if (year <= 1999) {
                    if ((int) ((year - 1900) * 0.2422 + 5.59 - (year - 1900) / 4) == day) {
                        result = "清明节";
                    }
                } else {
                    if ((int) ((year - 2000) * 0.2422 + 4.81 - (year - 2000) / 4) == day) {
                        result = "清明节";
                    }
                }
            }
        //劳动节
        } else if (month == 4 && day == 1) {
            result = "劳动节";
        //青年节
        } else if (month == 4 && day == 4) {
            result = "青年节";
        } else if (month == 4 && day == 12) {
            result = "护士节";
        //儿童节
        } else if (month == 5 && day == 1) {
            result = "儿童节";
        } else if (month == 6 && day == 1) {
            result = "建党节";
        } else if (month == 7 && day == 1) {
            result = "建军节";
        } else if (month == 8 && day == 10) {
            result = "教师节";
        } else if (month == 9 && day == 1) {
            result = "国庆节";
        } else if (month == 10 && day == 11) {
            result = "光棍节";
        } else if (month == 11 && day == 25) {
            result = "圣诞节";
        }

        return result;
    }

    public int[] getHolidaysOfMonth(int year, int month) {
        int[] holidaysOfThisMonth;

        if (holidays != null) {
            // The key is the year and 0-based month joined without a separator, so February 2024
            // looks up "20241".
            holidaysOfThisMonth = holidays.get("" + year + month);

            if (holidaysOfThisMonth == null) {
                // A missing month yields a zero-filled array of 42 entries rather than null.
                holidaysOfThisMonth = new int[42];
            }
        } else {
            holidaysOfThisMonth = new int[42];
        }


        return holidaysOfThisMonth;

    }
}
