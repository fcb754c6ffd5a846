/*
 * Decides whether an action last run at a stored epoch-millisecond time may run again now, for
 * spans given as numeric strings in seconds, minutes, hours, days, weeks or months, and tests
 * whether the current clock time or date lies in a fixed window. Each canExecute method reads the
 * current time and splits both instants into Calendar fields in the default time zone. When the
 * larger units match, it compares the smaller field directly. When a larger unit differs, it uses
 * the whole elapsed time or a private helper that counts across the boundary. A stored time of
 * zero allows a run, and a span that does not parse counts as zero.
 */
package com.zentetix.framework;

import java.util.Calendar;
import java.util.Date;

/**
 * Only static methods and no fields, and every call reads the clock afresh, so two calls a moment
 * apart can answer differently.
 */
public class ActionsDateUtils {
    /*
     * Convert the second param in seconds and cross it with the epoch time
     * param. Check if the seconds are elapsed between
     */
    public static boolean canExecuteInSecondsRange(long epoch_time, String seconds) {
        if (epoch_time == 0) {
            return true;
        }

        Date last_d = new Date(epoch_time);
        Date actual_d = new Date();

        int second_range = 0;
        try {
            // A null, blank or non-numeric string throws inside parseInt and leaves the range at
            // 0.
            second_range = Integer.parseInt(seconds);
        } catch (Exception e) {

        }

        Calendar actual = Calendar.getInstance();
        actual.setTime(actual_d);

        Calendar last = Calendar.getInstance();
        last.setTime(last_d);

        Calendar last_w_s = (Calendar) last.clone();

        int actual_year = actual.get(Calendar.YEAR);
        int last_year = last.get(Calendar.YEAR);

        int actual_day_of_year = actual.get(Calendar.DAY_OF_YEAR);
        int last_day_of_year = last.get(Calendar.DAY_OF_YEAR);

        int actual_hour = actual.get(Calendar.HOUR_OF_DAY);
        int last_hour = last.get(Calendar.HOUR_OF_DAY);

        int actual_minutes = actual.get(Calendar.MINUTE);
        int last_minutes = last.get(Calendar.MINUTE);

        int actual_seconds = actual.get(Calendar.SECOND);
        int last_seconds = last.get(Calendar.SECOND);

        // Both instants are logged field by field on the debug channel before any decision is
        // made.
        Logger.logD(ActionsDateUtils.class.getSimpleName(), "canExSec acutual : year "
                + actual_year + " day of year : " + actual_day_of_year + " hour : "
                + actual_hour + " minute : " + actual_minutes + " second : " + actual_seconds);

        Logger.logD(ActionsDateUtils.class.getSimpleName(), "canExSec last : year " + last_year
                + " day of year : " + last_day_of_year + " hour : " + last_hour + " minute : "
                + last_minutes + " second : " + last_seconds);

        // These fields are compared one by one. A later year, day or hour, or a gap of two or
        // more minutes, is decided by the whole elapsed time against the range.
        if (actual_year > last_year || actual_day_of_year > last_day_of_year
                || actual_hour > last_hour || (actual_minutes - last_minutes > 1)) {
            // Integer division truncates, so 119,999 ms elapsed against a range of 120 gives 119
            // and returns false.
            return (actual_d.getTime() - epoch_time) / 1000L >= second_range;
        }

        // Adjacent minutes: last at second 40 and now at second 12 count 20 + 12 = 32 seconds, so
        // a range of 30 returns true here; a failing test falls through to the same-minute check
        // below.
        if (actual_minutes - last_minutes == 1) {
            if (getElapsedSecondsBetweenDates(last_w_s, actual) >= second_range) {
                return true;
            }
        }

        // Same-minute case, and strict: last at second 20 with a range of 10 needs the current
        // second to be 31 or more, while the earlier branches accept equality.
        if (actual_seconds > last_seconds + second_range) {
            return true;
        }

        return false;
    }

    /*
     * Convert the second param in minutes and cross it with the epoch time
     * param. check if the minutes are elapsed between
     */
    public static boolean canExecuteInMinutesRange(long epoch_time, String minutes) {
        if (epoch_time == 0) {
            return true;
        }

        Date last_d = new Date(epoch_time);
        Date actual_d = new Date();

        int minutes_range = 0;
        try {
            // Same fallback to 0 as the seconds check when the string is not a number.
            minutes_range = Integer.parseInt(minutes);
        } catch (Exception e) {

        }

        Calendar actual = Calendar.getInstance();
        actual.setTime(actual_d);

        Calendar last = Calendar.getInstance();
        last.setTime(last_d);

        Calendar last_w_m = (Calendar) last.clone();

        int actual_year = actual.get(Calendar.YEAR);
        int last_year = last.get(Calendar.YEAR);

        int actual_day_of_year = actual.get(Calendar.DAY_OF_YEAR);
        int last_day_of_year = last.get(Calendar.DAY_OF_YEAR);

        int actual_hour = actual.get(Calendar.HOUR_OF_DAY);
        int last_hour = last.get(Calendar.HOUR_OF_DAY);

        int actual_minutes = actual.get(Calendar.MINUTE);
        int last_minutes = last.get(Calendar.MINUTE);

        // A later year or day, or a gap of two or more hours, is decided by the whole elapsed
        // time against the range.
        if (actual_year > last_year || actual_day_of_year > last_day_of_year
                || (actual_hour - last_hour) > 1) {
            // Whole minutes by integer division, so 3 min 59 s elapsed counts as 3.
            return (actual_d.getTime() - epoch_time) / 60000L >= minutes_range;
        }

        // Adjacent hours: last at minute 50 and now at minute 5 count 15 minutes, so a range of 20
        // fails here and also fails the check below, since 5 is not above 70.
        if (actual_hour - last_hour == 1) {
            if (getElapsedMinutesBetweenDates(last_w_m, actual) >= minutes_range) {
                return true;
            }
        }

        // Same-hour case, and strict: last at minute 10 with a range of 15 needs minute 26 or
        // later.
        if (actual_minutes > last_minutes + minutes_range) {
            return true;
        }

        return false;
    }

    /*
     * Convert the second param in hours and cross it with the epoch time
     * param. check if the hours are elapsed between
     */
    public static boolean canExecuteInHourRange(long epoch_time, String hour) {
        if (epoch_time == 0) {
            return true;
        }

        Date last_d = new Date(epoch_time);
        Date actual_d = new Date();

        int hour_range = 0;
        try {
            hour_range = Integer.parseInt(hour);
        } catch (Exception e) {

        }

        Calendar actual = Calendar.getInstance();
        actual.setTime(actual_d);

        Calendar last = Calendar.getInstance();
        last.setTime(last_d);

        Calendar last_w_h = (Calendar) last.clone();

        int actual_year = actual.get(Calendar.YEAR);
        int last_year = last.get(Calendar.YEAR);

        int actual_day_of_year = actual.get(Calendar.DAY_OF_YEAR);
        int last_day_of_year = last.get(Calendar.DAY_OF_YEAR);

        int actual_hour = actual.get(Calendar.HOUR_OF_DAY);
        int last_hour = last.get(Calendar.HOUR_OF_DAY);

        // A later year, or a gap of two or more days of the year, is decided by the whole elapsed
        // time against the range.
        if (actual_year > last_year || (actual_day_of_year - last_day_of_year) > 1) {
            // Whole hours by integer division, so 3 h 59 min elapsed counts as 3.
            return (actual_d.getTime() - epoch_time) / 3600000L >= hour_range;
        }

        // Adjacent days: last at hour 22 and now at hour 3 count 2 + 3 = 5 hours, so a range of 4
        // returns true.
        if (actual_day_of_year - last_day_of_year == 1) {
            if (getElapsedHourBetweenDates(last_w_h, actual) >= hour_range) {
                return true;
            }
        }

        // Same-day case, and strict: last at hour 8 with a range of 3 needs hour 12 or later.
        if (actual_hour > last_hour + hour_range) {
            return true;
        }

        return false;
    }

    /**
     * Assumes actual falls in the minute after last. For example, last 50 and actual 5 give 10 + 5 =
     * 15.
     */
    private static int getElapsedSecondsBetweenDates(Calendar last, Calendar actual) {
        int last_sec = last.get(Calendar.SECOND);
        int actual_sec = actual.get(Calendar.SECOND);
        return (60 - last_sec) + actual_sec;
    }

    /**
     * Minute counterpart of the seconds helper, for a current time in the hour after last: minute
     * 45 to minute 10 gives 15 + 10 = 25.
     */
    private static int getElapsedMinutesBetweenDates(Calendar last, Calendar actual) {
        int last_min = last.get(Calendar.MINUTE);
        int actual_min = actual.get(Calendar.MINUTE);
        return (60 - last_min) + actual_min;
    }

    /**
     * Hour counterpart for consecutive days: hour 20 to hour 6 gives 4 + 6 = 10.
     */
    private static int getElapsedHourBetweenDates(Calendar last, Calendar actual) {
        int last_hour = last.get(Calendar.HOUR_OF_DAY);
        int actual_hour = actual.get(Calendar.HOUR_OF_DAY);
        return (24 - last_hour) + actual_hour;
    }

    /**
     * Compares calendar days, not 24-hour spans: within one year, last day 40 with a span of 3
     * passes from day 43 on, at any hour. A current year earlier than the stored one matches
     * neither branch and returns false.
     */
    public static boolean canExecuteDayly(long epoch_time, String dayly) {
        if (epoch_time == 0) {
            return true;
        }

        Date last_d = new Date(epoch_time);
        Date actual_d = new Date();

        Calendar last = Calendar.getInstance();
        last.setTime(last_d);

        Calendar actual = Calendar.getInstance();
        actual.setTime(actual_d);

        int day_number = 0;
        try {
            day_number = Integer.parseInt(dayly);
        } catch (Exception e) {

        }

        boolean canExecute = false;
        int last_year = last.get(Calendar.YEAR);
        int last_day_of_year = last.get(Calendar.DAY_OF_YEAR);

        int actual_year = actual.get(Calendar.YEAR);
        int actual_day_of_year = actual.get(Calendar.DAY_OF_YEAR);

        if (actual_year == last_year) {
            if (last_day_of_year + day_number <= actual_day_of_year) {
                canExecute = true;
            }
        } else if (actual_year > last_year) {
            // Across years the gap comes from getElapsedDayBetweenYears and is compared in whole
            // days against the same span.
            int sumDays = getElapsedDayBetweenYears(last, actual);
            if (sumDays >= day_number) {
                canExecute = true;
            }
        }

        return canExecute;
    }

    /**
     * Adds three parts: the days left in last's year after its day, the full length of each year
     * strictly between, and the current day-of-year. For example, day 364 of a 365-day year to day
     * 2 of the next year gives 1 + 0 + 2 = 3.
     */
    private static int getElapsedDayBetweenYears(Calendar last, Calendar actual) {
        int lastYear = last.get(Calendar.YEAR);
        int actualYear = actual.get(Calendar.YEAR);

        // A clone of the current instant is moved through the in-between years so that
        // getActualMaximum reports 365 or 366 for each; actual itself is left unchanged.
        Calendar tempCal = (Calendar) actual.clone();
        int displacementDay = tempCal.get(Calendar.DAY_OF_YEAR);
        int lastYearMaxDay = last.getActualMaximum(Calendar.DAY_OF_YEAR) - last.get(Calendar.DAY_OF_YEAR);

        int month_count = 0;
        for (int i = actualYear - 1; i > lastYear; i--) {
            tempCal.set(Calendar.YEAR, i);
            int daynum = tempCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            month_count += daynum;
        }

        return month_count + displacementDay + lastYearMaxDay;
    }

    /**
     * Months are zero-based, and for a Gregorian calendar getActualMaximum(MONTH) is 11. From
     * month index 10 to month index 1 of the next year this gives (11 - 10) + 1 + 1 = 3, and each
     * whole year in between adds 12.
     */
    private static int getElapsedMonthBetweenYears(Calendar last, Calendar actual) {
        int lastYear = last.get(Calendar.YEAR);
        int actualYear = actual.get(Calendar.YEAR);

        Calendar tempCal = (Calendar) actual.clone();
        int displacementMonth = actual.get(Calendar.MONTH);
        int lastYearMaxMonth = last.getActualMaximum(Calendar.MONTH) - last.get(Calendar.MONTH);

        int month_count = 0;
        for (int i = actualYear - 1; i > lastYear; i--) {
            tempCal.set(Calendar.YEAR, i);
            int monthnum = tempCal.getActualMaximum(Calendar.MONTH);
            month_count += monthnum + 1;
        }

        return month_count + displacementMonth + 1 + lastYearMaxMonth;
    }

    /**
     * Adds the weeks left in last's year, the week count of each year strictly between, and the
     * current week number. For example, week 50 of a 52-week year to week 3 of the next gives 2 +
     * 0 + 3 = 5.
     */
    private static int getElapsedWeekBetweenYears(Calendar last, Calendar actual) {
        int lastYear = last.get(Calendar.YEAR);
        int actualYear = actual.get(Calendar.YEAR);

        Calendar tempCal = (Calendar) actual.clone();
        int displacementWeek = actual.get(Calendar.WEEK_OF_YEAR);
        int lastWeek = last.get(Calendar.WEEK_OF_YEAR);
        // A late-December date numbered week 1 sits in the week after the year's last one.
        if (lastWeek == 1 && last.get(Calendar.MONTH) == Calendar.DECEMBER) {
            lastWeek = last.getActualMaximum(Calendar.WEEK_OF_YEAR) + 1;
        }
        // An early-January date numbered in the previous year's last week precedes week 1.
        if (last.get(Calendar.MONTH) == Calendar.JANUARY && lastWeek >= 52) {
            lastWeek = 0;
        }
        int lastYearMaxWeek = last.getActualMaximum(Calendar.WEEK_OF_YEAR) - lastWeek;

        int week_count = 0;
        for (int i = actualYear - 1; i > lastYear; i--) {
            tempCal.set(Calendar.YEAR, i);
            int weeknum = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
            week_count += weeknum;
        }

        return week_count + displacementWeek + +lastYearMaxWeek;
    }

    /**
     * Compares month fields only and ignores days: within one year, last month index 2 with a span
     * of 2 passes from index 4 on, even on its first day.
     */
    public static boolean canExecuteMonthly(long epoch_time, String monthly) {
        if (epoch_time == 0) {
            return true;
        }

        Date last_d = new Date(epoch_time);
        Date actual_d = new Date();

        Calendar last = Calendar.getInstance();
        last.setTime(last_d);

        Calendar actual = Calendar.getInstance();
        actual.setTime(actual_d);

        int month_number = 0;
        try {
            month_number = Integer.parseInt(monthly);
        } catch (Exception e) {

        }

        int last_year = last.get(Calendar.YEAR);
        int actual_year = actual.get(Calendar.YEAR);

        int last_month = last.get(Calendar.MONTH);
        int actual_month = actual.get(Calendar.MONTH);

        if (last_year == actual_year) {
            if (last_month + month_number <= actual_month) {
                return true;
            }
        } else if (actual_year > last_year) {
            int monthCount = getElapsedMonthBetweenYears(last, actual);
            if (monthCount >= month_number) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same shape as the monthly check but on WEEK_OF_YEAR, whose numbering follows the default
     * locale's first day of week and minimal days in the first week.
     */
    public static boolean canExecuteWeekly(long epoch_time, String weekly) {
        if (epoch_time == 0) {
            return true;
        }

        Date last_d = new Date(epoch_time);
        Date actual_d = new Date();

        Calendar last = Calendar.getInstance();
        last.setTime(last_d);

        Calendar actual = Calendar.getInstance();
        actual.setTime(actual_d);

        int actual_year = actual.get(Calendar.YEAR);
        int last_year = last.get(Calendar.YEAR);

        int actual_week = actual.get(Calendar.WEEK_OF_YEAR);
        int last_week = last.get(Calendar.WEEK_OF_YEAR);
        // An early-January date numbered in the previous year's last week precedes week 1.
        if (last.get(Calendar.MONTH) == Calendar.JANUARY && last_week >= 52) {
            last_week = 0;
        }

        int week_number = 0;
        try {
            week_number = Integer.parseInt(weekly);
        } catch (Exception e) {

        }

        if (actual_year == last_year) {
            // Within one year, last week 10 with a span of 2 passes from week 12 on.
            if (last_week + week_number <= actual_week) {
                return true;
            }
        } else if (actual_year > last_year) {
            int weekCount = getElapsedWeekBetweenYears(last, actual);
            if (weekCount >= week_number) {
                return true;
            }
        }

        return false;
    }

    /*
     * Check if the actual time is in the range between the start time and the
     * end time.Time is considered in this format hh:mm:ss
     */
    public static boolean isInTimeRange(String start_time, String end_time) {
        String SEPARATOR = ":";

        if (start_time == null || start_time.length() == 0) {
            return false;
        }

        if (end_time == null || end_time.length() == 0) {
            return false;
        }

        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();

        String[] start_time_splited = start_time.split(SEPARATOR);
        String[] end_time_splited = end_time.split(SEPARATOR);

        if (start_time_splited == null || start_time_splited.length < 3) {
            return false;
        }

        if (end_time_splited == null || end_time_splited.length < 3) {
            return false;
        }

        int start_time_hour = 0;
        int start_time_minute = 0;
        int start_time_second = 0;

        int end_time_hour = 0;
        int end_time_minute = 0;
        int end_time_second = 0;

        try {
            start_time_hour = Integer.parseInt(start_time_splited[0]);
            start_time_minute = Integer.parseInt(start_time_splited[1]);
            start_time_second = Integer.parseInt(start_time_splited[2]);

            end_time_hour = Integer.parseInt(end_time_splited[0]);
            end_time_minute = Integer.parseInt(end_time_splited[1]);
            end_time_second = Integer.parseInt(end_time_splited[2]);
        } catch (Exception e) {
            // Any non-numeric field makes the whole test false.
            return false;
        }

        startTime.set(Calendar.HOUR_OF_DAY, start_time_hour);
        startTime.set(Calendar.MINUTE, start_time_minute);
        startTime.set(Calendar.SECOND, start_time_second);

        endTime.set(Calendar.HOUR_OF_DAY, end_time_hour);
        endTime.set(Calendar.MINUTE, end_time_minute);
        endTime.set(Calendar.SECOND, end_time_second);

        Date acutalDate = new Date();
        Calendar actualCal = Calendar.getInstance();
        actualCal.setTime(acutalDate);

        int actualHour = actualCal.get(Calendar.HOUR_OF_DAY);
        int actualMinute = actualCal.get(Calendar.MINUTE);
        int actualSecond = actualCal.get(Calendar.SECOND);

        // Compared as seconds of the day, bounds inclusive.
        int actual = actualHour * 3600 + actualMinute * 60 + actualSecond;
        // For example, 08:00:00 to 18:30:00 gives 28800 to 66600, so 12:00:00 at 43200 is inside.
        // A window such as 22:00:00 to 02:00:00 has its start above its end and matches no time.
        return actual >= start_time_hour * 3600 + start_time_minute * 60 + start_time_second
                && actual <= end_time_hour * 3600 + end_time_minute * 60 + end_time_second;
    }

    /*
     * Check if the actual date is in the range between the start date and end
     * time.Date is considered in this format yyyy-mm-dd
     */
    public static boolean isInDateRange(String start_date, String end_date) {
        String SEPARATOR = "-";

        if (start_date == null || start_date.length() == 0) {
            return true;
        }

        if (end_date == null || end_date.length() == 0) {
            return true;
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        String[] start_date_splited = start_date.split(SEPARATOR);
        String[] end_date_splited = end_date.split(SEPARATOR);

        if (start_date_splited == null || start_date_splited.length < 3) {
            return false;
        }

        if (end_date_splited == null || end_date_splited.length < 3) {
            return false;
        }

        int start_date_year = 0;
        int start_date_month = 0;
        int start_date_day = 0;

        int end_date_year = 0;
        int end_date_month = 0;
        int end_date_day = 0;

        try {
            start_date_year = Integer.parseInt(start_date_splited[0]);
            start_date_month = Integer.parseInt(start_date_splited[1]);
            start_date_day = Integer.parseInt(start_date_splited[2]);

            end_date_year = Integer.parseInt(end_date_splited[0]);
            end_date_month = Integer.parseInt(end_date_splited[1]);
            end_date_day = Integer.parseInt(end_date_splited[2]);
        } catch (Exception e) {
            return false;
        }

        startDate.set(Calendar.YEAR, start_date_year);
        startDate.set(Calendar.MONTH, start_date_month);
        startDate.set(Calendar.DAY_OF_MONTH, start_date_day);

        endDate.set(Calendar.YEAR, end_date_year);
        endDate.set(Calendar.MONTH, end_date_month);
        endDate.set(Calendar.DAY_OF_MONTH, end_date_day);

        Date acutalDate = new Date();
        Calendar actualCal = Calendar.getInstance();
        actualCal.setTime(acutalDate);

        int actualYear = actualCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the 1-based month in the
        // yyyy-mm-dd strings.
        int actualMonth = actualCal.get(Calendar.MONTH) + 1;
        int actualDay = actualCal.get(Calendar.DAY_OF_MONTH);

        // Compared as yyyymmdd numbers, bounds inclusive.
        int actual = actualYear * 10000 + actualMonth * 100 + actualDay;
        // For example, bounds of year Y month 3 day 1 and year Y month 6 day 30 become Y*10000 +
        // 301 and Y*10000 + 630, so any day in month 4 or 5 of Y lies between them.
        return actual >= start_date_year * 10000 + start_date_month * 100 + start_date_day
                && actual <= end_date_year * 10000 + end_date_month * 100 + end_date_day;
    }
}
