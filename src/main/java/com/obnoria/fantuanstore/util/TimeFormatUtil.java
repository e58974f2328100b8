/*
 * Converts between date strings, Date objects and millisecond timestamps using SimpleDateFormat
 * patterns, and turns time spans into display text. string2date is the one parsing step that the
 * string overloads of formerlytime, getTimeDifference and getWeek reuse, so each of them gives up
 * with null or "" when parsing fails. formerlytime produces a relative "ago" label together with
 * the year-month-day breakdown from getTimeDifferenceYear. getTimeDifference produces a countdown
 * clock from a target time minus the current time. Calendar helpers measure month, week and day
 * distances and find the Monday–Sunday span of a week, and formatPlayTime renders a seconds count
 * as a clock. No state is shared: every call builds its own formatter or Calendar in the default
 * locale and time zone.
 */
package com.obnoria.fantuanstore.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * 字符串转时间
     *
     * @param time          时间字符串
     * @param simpleDateFormat 格式化格式
     * @return
     */
    public static Date string2date(String time, String simpleDateFormat) {
        // Empty text or an empty pattern returns null without parsing, the same result as a parse
        // failure, so callers only need one null check.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(simpleDateFormat))
            return null;
        // A fresh formatter is built on every call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat format = new SimpleDateFormat(simpleDateFormat);
        try {
            // Parsing starts at the beginning of the string and need not consume all of it, so
            // "2020-01-05 10:00" with pattern "yyyy-MM-dd" yields midnight of 2020-01-05.
            return format.parse(time);
        } catch (ParseException e) {
            // The exception is only printed; control falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据时间戳转日期
     *
     * @param timestamp
     * @param simpleDateFormat 格式化格式
     * @return
     */
    public static String date2string(long timestamp, String simpleDateFormat) {
        // Only the pattern is checked; a timestamp of 0 still formats, as the epoch instant in the
        // default time zone.
        if (TextUtils.isEmpty(simpleDateFormat))
            return null;
        SimpleDateFormat format = new SimpleDateFormat(simpleDateFormat);
        return format.format(new Date(timestamp));
    }

    /**
     * 根据时间戳转日期
     *
     * @param time
     * @param simpleDateFormat 格式化格式
     * @return
     */
    public static String date2string(Date time, String simpleDateFormat) {
        if (TextUtils.isEmpty(simpleDateFormat))
            return null;
        SimpleDateFormat format = new SimpleDateFormat(simpleDateFormat);
        // Same formatting as the timestamp overload, applied directly to the given Date.
        return format.format(time);
    }

    /**
     * 根据时间判断是几分钟前几小时前几天前
     *
     * @param date
     * @return
     */
    public static String[] formerlytime(Date date) {
        // The date must be non-null, since its time is read here without a check.
        long time = date.getTime();
        Long currentTime = System.currentTimeMillis();
        Long result = currentTime - time;
        // A date in the future gives a negative difference and the method returns null instead of
        // an array.
        if (result >= 0) {
            Long seconds = result / 1000;
            Long minutes = seconds / 60;
            Long hours = minutes / 60;
            Long day = hours / 24;
            // A month here is a 30-day block and a year is 12 of those, or 360 days, so 400
            // elapsed days gives month 13 and year 1, which produces "1年前".
            Long month = day / 30;
            Long year = month / 12;
            String[] result2 = new String[2];
            // Only the largest nonzero unit is reported. For example, 90 minutes gives hours 1 and
            // the label "1小时前", while anything under one minute gives "刚刚".
            if (year > 0) {
                result2[0] = year + "年前";
            } else if (month > 0) {
                result2[0] = month + "个月前";
            } else if (day > 0) {
                result2[0] = day + "天前";
            } else if (hours > 0) {
                result2[0] = hours + "小时前";
            } else if (minutes > 0) {
                result2[0] = minutes + "分钟前";
            } else if (seconds >= 0) {
                result2[0] = "刚刚";
            } else {
                result2[0] = "时间错误";
            }

            // The second element breaks the same elapsed milliseconds down into years, months,
            // days and a clock. An elapsed time of exactly 0 gives "已结束" here, because
            // getTimeDifferenceYear treats 0 as ended.
            result2[1] = getTimeDifferenceYear(result);
            return result2;
        }
        return null;
    }

    /**
     * Parses the text with the pattern, then delegates. Empty input or a parse failure gives null.
     */
    public static String[] formerlytime(String time, String simpleDateFormat) {
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(simpleDateFormat))
            return null;
        Date date = string2date(time, simpleDateFormat);
        if (date == null)
            return null;
        return formerlytime(date);
    }

    /**
     * Millisecond-timestamp form of the same relative label.
     */
    public static String[] formerlytime(long time) {
        return formerlytime(new Date(time));
    }

    /**
     * 根据时间差 计算时间间隔（倒计时）
     *
     * @param temp
     * @return
     */
    public static String getTimeDifference(long temp, boolean showDay) {
        // Zero or a negative span means the target time has passed, so the ended label is returned
        // instead of a clock.
        if (temp <= 0) {
            return "已结束";
        }
        String timeDifference = "";
        // Whole days are taken first, then hours, minutes and seconds of each remainder. For
        // example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second. The int constants are
        // at most 86,400,000, so they fit, and the arithmetic promotes to long through temp.
        long day = temp / (1000 * 60 * 60 * 24);
        long hour = (temp % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long min = ((temp % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
        long s = (((temp % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

        // Without a day field the days fold into the hours, so the example above becomes 25:01:01.
        if (!showDay)
            hour = hour + day * 24;

        String timeHour = "00", timeMin = "00", timeSecond = "00";

        if (hour > 0)
            timeHour = String.valueOf(hour);

        if (min > 0)
            timeMin = String.valueOf(min);

        if (s > 0)
            timeSecond = String.valueOf(s);

        // Single digits are zero-padded to two characters; hours of 100 or more keep all their
        // digits.
        if (timeHour.length() == 1)
            timeHour = "0" + timeHour;

        if (timeMin.length() == 1)
            timeMin = "0" + timeMin;

        if (timeSecond.length() == 1)
            timeSecond = "0" + timeSecond;

        // With days shown, the example above renders as "1天01:01:01".
        if (showDay) {
            timeDifference = day + "天" + timeHour + ":" + timeMin + ":" + timeSecond;
        } else {
            timeDifference = timeHour + ":" + timeMin + ":" + timeSecond;
        }
        return timeDifference;
    }

    /**
     * 根据时间差 计算时间间隔（精确到年，一年按365天、一月按30天计）
     *
     * @param temp
     * @return
     */
    public static String getTimeDifferenceYear(long temp) {
        // Zero or negative spans return the ended label, as in getTimeDifference.
        if (temp <= 0) {
            return "已结束";
        }
        String timeDifference = "";
        // The L suffix keeps the product in long, because 1000*60*60*24*365 = 31,536,000,000
        // exceeds the int range. A year is 365 days and a month is 30 days of the remainder, so
        // 400 days gives 1 year, 1 month and 5 days.
        long year = temp / (1000L * 60 * 60 * 24 * 365);
        long month = (temp % (1000L * 60 * 60 * 24 * 365)) / (1000L * 60 * 60 * 24 * 30);
        long day = ((temp % (1000L * 60 * 60 * 24 * 365)) % (1000L * 60 * 60 * 24 * 30)) / (1000 * 60 * 60 * 24);
        long hour = (((temp % (1000L * 60 * 60 * 24 * 365)) % (1000L * 60 * 60 * 24 * 30)) % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long min = ((((temp % (1000L * 60 * 60 * 24 * 365)) % (1000L * 60 * 60 * 24 * 30)) % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
        long s = (((((temp % (1000L * 60 * 60 * 24 * 365)) % (1000L * 60 * 60 * 24 * 30)) % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

        // Zero fields show "00", but nonzero fields are not padded. Exactly 400 days renders as
        // "1年1月5天00:00:00".
        String timeYear = "00", timeMonth = "00", timeDay = "00", timeHour = "00", timeMin = "00", timeSecond = "00";

        if (year > 0)
            timeYear = String.valueOf(year);

        if (month > 0)
            timeMonth = String.valueOf(month);

        if (day > 0)
            timeDay = String.valueOf(day);

        if (hour > 0)
            timeHour = String.valueOf(hour);

        if (min > 0)
            timeMin = String.valueOf(min);

        if (s > 0)
            timeSecond = String.valueOf(s);


        timeDifference = timeYear + "年" + timeMonth + "月" + timeDay + "天" + timeHour + ":" + timeMin + ":" + timeSecond;
        return timeDifference;
    }

    /**
     * 根据时间差 计算时间间隔
     *
     * @param time
     * @return
     */
    public static String getTimeDifference(String time, String simpleDateFormat, boolean showDay) {
        // The parsed target minus the current time is the remaining span, so a past target yields
        // the ended label.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(simpleDateFormat))
            return null;
        Date date = string2date(time, simpleDateFormat);
        if (date == null)
            return null;
        long times = System.currentTimeMillis();
        return getTimeDifference(date.getTime() - times, showDay);
    }


    /**
     * 根据时间戳 计算时间间隔（倒计时）
     *
     * @param time
     * @return
     */
    public static String getTimeDifferences(long time, boolean showDay) {
        // The argument is an absolute target timestamp in milliseconds, not a span.
        long times = System.currentTimeMillis();
        return getTimeDifference(time - times, showDay);
    }


    /**
     * 计算两个时间相差多少月
     *
     * @param date1
     * @param date2
     * @return
     */
    public static long getDifferMonth(Date date1, Date date2) {
        // Only the year and month fields are compared; day and time of day are ignored. Within one
        // year the result is the absolute difference of the month indexes, so March and November
        // give 8.
        int month = 0;
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        if (year1 == year2) {
            int month1 = calendar1.get(Calendar.MONTH);
            int month2 = calendar2.get(Calendar.MONTH);
            month = Math.abs(month1 - month2);
        } else {
            // Across years, the result adds the months left after date1's month, date2's month
            // number, and 12 for each year in between. For example, November 2020 to February 2022
            // gives 1 + 2 + 12 = 15.
            int month1 = 12 - (calendar1.get(Calendar.MONTH) + 1);
            int month2 = calendar2.get(Calendar.MONTH) + 1;
            month = (Math.abs((year2 - year1) - 1)) * 12 + month1 + month2;
        }
        return month;
    }

    /**
     * 计算两个时间相差多少周
     *
     * @param date1
     * @param date2
     * @return
     */
    public static long getDifferWeek(Date date1, Date date2) {
        // The span is widened to the Monday of date1's week and the Sunday of date2's week, then
        // the day distance is divided by 7 with truncation. Two dates in the same week give 6 days
        // and 0 weeks; adjacent weeks give 13 days and 1 week.
        Date firstDate = getFirstAndLastOfWeek(date1)[0];
        Date lastDate = getFirstAndLastOfWeek(date2)[1];
        Calendar start = Calendar.getInstance();
        start.setTime(firstDate);
        Calendar end = Calendar.getInstance();
        end.setTime(lastDate);
        return getTimeDistance(firstDate, lastDate) / 7;
    }

    /**
     * 计算两个时间相差多少天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static long getTimeDistance(Date date1, Date date2) {
        // Both dates are moved to midnight so that only calendar days count. For example, 23:59 on
        // one day and 00:01 on the next give 1.
        Calendar cMin = Calendar.getInstance();
        cMin.setTime(date1);
        cMin.set(Calendar.HOUR_OF_DAY, cMin
                .getMinimum(Calendar.HOUR_OF_DAY));
        cMin.set(Calendar.MINUTE, cMin.getMinimum(Calendar.MINUTE));
        cMin.set(Calendar.SECOND, cMin.getMinimum(Calendar.SECOND));
        cMin.set(Calendar.MILLISECOND, cMin
                .getMinimum(Calendar.MILLISECOND));
        // 最大时间
        Calendar cMax = Calendar.getInstance();
        cMax.setTime(date2);
        cMax.set(Calendar.HOUR_OF_DAY, cMin
                .getMinimum(Calendar.HOUR_OF_DAY));
        cMax.set(Calendar.MINUTE, cMin.getMinimum(Calendar.MINUTE));
        cMax.set(Calendar.SECOND, cMin.getMinimum(Calendar.SECOND));
        cMax.set(Calendar.MILLISECOND, cMin
                .getMinimum(Calendar.MILLISECOND));
        // 天数差
        long distance = (cMax.getTime().getTime() - cMin.getTime()
                .getTime())
                / (1000 * 60 * 60 * 24);
        // The absolute value makes the result independent of argument order.
        return Math.abs(distance);
    }


    /**
     * 获取 指定日期 所在周的周一和周日
     *
     * @return
     */
    public static Date[] getFirstAndLastOfWeek(Date date) {
        // Index 0 holds the Monday and index 1 the Sunday; both keep the input's time of day.
        Date[] times = new Date[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday and 2 for Monday. Sunday steps back 6 days, and any other
        // day steps by 2 minus its value, so Thursday (5) moves back 3 days. Weeks always run
        // Monday to Sunday here, whatever the Calendar's first-day setting is.
        calendar.add(Calendar.DATE, dayOfWeek == 1?-6:2 - calendar.get(Calendar.DAY_OF_WEEK));//换算成周一 如果当天是周日就算成上周一
        times[0] = calendar.getTime();//周一
        calendar.add(Calendar.DATE,6);//换算成周日
        times[1] = calendar.getTime();//周日
        return times;
    }

    /**
     * 获取 星期几
     *
     * @return
     */
    public static String getWeek(long time) {
        Date date = new Date(time);
        // "EEEE" gives the full weekday name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        String weekOfDate = format.format(date);
        return weekOfDate;
    }

    /**
     * 获取 指定日期 是 星期几
     *
     * @return
     */
    public static String getWeek(String time, String simpleDateFormat) {
        // Unlike the other string overloads, bad input yields "" rather than null.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(simpleDateFormat))
            return "";
        Date date = string2date(time, simpleDateFormat);
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        String weekOfDate = format.format(date);
        return weekOfDate;
    }


    /**
     * 100秒 --> 01:40
     * 60秒 --> 01:00
     * 40秒 --> 00:40
     *
     * @param seconds
     * @return
     */
    public static String formatPlayTime(long seconds) {
        // Zero and negative counts both render as "00:00".
        if (seconds <= 0)
            return "00:00";

        if (seconds < 60)
            return String.format(Locale.getDefault(), "00:%02d", seconds % 60);

        // Below one hour the result is minutes and seconds, so 3599 gives "59:59". From 3600
        // upward an hour field is added, so 3661 gives "01:01:01".
        if (seconds < 3600)
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
