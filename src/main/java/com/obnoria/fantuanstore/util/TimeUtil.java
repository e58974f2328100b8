/*
 * Formats today's date, or the date seven days earlier, with the caller's SimpleDateFormat
 * pattern, using the default locale and time zone.
 */
package com.obnoria.fantuanstore.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * @param format, yyyy-MM-dd
     * @return
     */
    public static String goOverWeek(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Steps back seven calendar days and keeps the time of day, so with pattern yyyy-MM-dd the
        // 10th gives the 3rd.
        calendar.add(Calendar.DATE, -7);
        return sdf.format(calendar.getTime());
    }

    /**
     * @param format, yyyy-MM-dd
     * @return
     */
    public static String getCurrentDay(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return sdf.format(calendar.getTime());
    }

}
