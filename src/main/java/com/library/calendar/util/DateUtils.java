/*
 * Static date helpers on java.util.Calendar in the default time zone, using Calendar's 0-based
 * months and int timestamps in whole seconds. toCalendar and toTimestamp convert between the two
 * forms, the weekday helpers build on them, and the month and week steppers rely on getDaysInMonth
 * for month lengths and year rollover.
 */
package com.library.calendar.util;

import java.util.Calendar;

public class DateUtils {

    private static synchronized Calendar toCalendar(int timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Widens to long before multiplying, so the seconds-to-milliseconds step cannot overflow
        // int.
        calendar.setTimeInMillis(timestamp * 1000L);
        return calendar;
    }

    public static synchronized int[] toFields(int timestamp) {
        Calendar calendar = toCalendar(timestamp);

        return new int[] {
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        };
    }

    public static synchronized int toTimestamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Only fields down to seconds are set, so the current milliseconds remain; the division
        // below truncates them away, giving midnight of that day in seconds.
        calendar.set(year, month, day, 0, 0, 0);
        return (int) (calendar.getTimeInMillis()/1000);
    }

    public static synchronized int getDayOfWeek(int timestamp, boolean isStartMonday) {
        Calendar calendar = toCalendar(timestamp);

        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (isStartMonday) {
            // Calendar numbers Sunday 1 through Saturday 7; with a Monday start, Sunday becomes 7
            // and every other day shifts down one, so Monday is 1.
            day = day == 1 ? 7 : day - 1;
        }

        return day;
    }

    public static synchronized int getWeekStartTimestamp(int year, int month, int day, boolean isStartMonday) {
        int timestamp = toTimestamp(year, month, day);

        // Steps back one 86400-second day per position past the first; for a Monday-start Sunday,
        // day 7, that is six days back to Monday midnight.
        return timestamp - (getDayOfWeek(timestamp, isStartMonday) - 1) * 86400;
    }

    public static synchronized boolean isValidDate(int year, int month, int day) {
        // True for every date after 1 January 1970 and false for that day and anything earlier.
        return year > 1970 || (year == 1970 && !(month == 0 && day == 1));
    }

    public static synchronized boolean isEpochStart(int year, int month, int day) {
        return (year == 1970 && month == 0 && day == 1);
    }

    public static synchronized boolean isEpochAdjacent(int year, int month, int day) {
        boolean isAdjacent;

        switch (year) {
            case 1969:
                isAdjacent = (month == 11 && day > 27);
                break;

            case 1970:
                isAdjacent = (month == 0 && day == 1);
                break;
            default:
                isAdjacent = false;
        }

        return isAdjacent;
    }

    // Same day in the previous month, clamped to that month's length
    public static int[] previousDay(int year, int month, int day) {
        int[] date = new int[] {
                year, month, day
        };

        if (date[1] == 0) {
            --date[0];
            date[1] = 11;
        } else {
            --date[1];
        }

        int maxDay = DateUtils.getDaysInMonth(date[0], date[1]);

        // Example: 31 March 2023 moves to month 1; February 2023 has 28 days, so the result is 28
        // February 2023.
        if (day > maxDay) {
            date[2] = maxDay;
        }

        return date;
    }

    // Same day in the next month, clamped to that month's length
    public static int[] nextDay(int year, int month, int day) {
        int[] date = new int[] {
                year, month, day
        };

        if (date[1] == 11) {
            ++date[0];
            date[1] = 0;
        } else {
            ++date[1];
        }

        int maxDay = DateUtils.getDaysInMonth(date[0], date[1]);

        // Example: 31 January 2024 moves to February 2024, which has 29 days, so day 31 is clamped
        // to 29.
        if (day > maxDay) {
            date[2] = maxDay;
        }

        return date;
    }

    public static int[] previousWeekDate(int year, int month, int day) {
        day -= 7;

        // Example: 3 March 2024 gives -4, so it moves to February 2024 and adds 29, returning 25
        // February.
        if (day <= 0) {
            if (month == 0) {
                --year;
                month = 11;
            } else {
                --month;
            }
            day += DateUtils.getDaysInMonth(year, month);
        }

        return new int[] {
                year, month, day
        };
    }

    public static int[] nextWeekDate(int year, int month, int day) {
        day += 7;

        int maxDay = DateUtils.getDaysInMonth(year, month);

        // Example: 28 December 2023 gives 35, which is over 31, so it becomes 4 January 2024.
        if (day > maxDay) {
            day -= maxDay;

            if (month < 11) {
                ++month;
            } else {
                ++year;
                month = 0;
            }

        }

        return new int[] {
                year, month, day
        };
    }

    /**
     * month is 0-based, hence the switch on month + 1; February follows the Gregorian leap rule,
     * so 2000 gives 29 and 1900 gives 28, and any month outside 0 to 11 returns -1.
     */
    public static int getDaysInMonth(int year, int month) {
        switch (month + 1) {
            case 1:

            case 3:

            case 5:

            case 7:

            case 8:

            case 10:

            case 12:
                return 31;

            case 2:
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    return 29;
                }
                return 28;

            case 4:

            case 6:

            case 9:

            case 11:
                return 30;
        }
        return -1;
    }
}
