package com.meizu.watch.lib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Methods that take a Calendar never change it; they return a new one.
 */
public class DateUtils {

    /** e.g. "2015年06月01日 08:30:00". */
    public static String formatDateTimeCn(long millis) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** Days in the month; month is one-based (1 = January). */
    public static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar weekStart(int year, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Weeks are counted from Monday, as StepRecord counts them.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar;
    }

    private static String formatMonthDay(Calendar calendar) {
        return (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** First day of the week of the year, as "month.day", e.g. "6.1". */
    public static String formatWeekStart(int year, int week) {
        return formatMonthDay(weekStart(year, week));
    }

    /** Last day of the week of the year, as "month.day", e.g. "6.7". */
    public static String formatWeekEnd(int year, int week) {
        Calendar calendar = weekStart(year, week);
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        return formatMonthDay(calendar);
    }

    public static Calendar minusMinutes(Calendar calendar, long minutes) {
        Calendar result = (Calendar) calendar.clone();
        result.setTimeInMillis(calendar.getTimeInMillis() - minutes * 60000L);
        return result;
    }

    /** Midnight at the start of the calendar's day. */
    public static Calendar startOfDay(Calendar calendar) {
        Calendar result = (Calendar) calendar.clone();
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /** Midnight at the start of the day before the calendar's day. */
    public static Calendar previousDayStart(Calendar calendar) {
        Calendar result = startOfDay(calendar);
        result.add(Calendar.DAY_OF_MONTH, -1);
        return result;
    }

    /** The same time one day earlier. */
    public static Date yesterday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }
}
