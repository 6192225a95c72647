/*
 * Formats, parses and compares dates in the default locale and time zone. Day values use
 * "yyyy-MM-dd" and timestamps use "yyyy-MM-dd HH:mm:ss". daysSince counts whole days between a
 * parsed day and today's midnight, and describeAge maps that count to a string resource through
 * ContextHolder, which must already hold a context. Each call builds its own SimpleDateFormat, so
 * no formatter is shared between threads.
 */
package com.syrotro.android.tools.helpers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrotro.android.tools.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date today() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Formatting to a day string and parsing it back drops the time of day, which leaves
            // midnight of the current day.
            date = dateFormat.parse(dateFormat.format(new Date()));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return date;
    }

    public static String formatNow(String fmt){
        return new SimpleDateFormat(fmt).format(new Date());
    }

    public static String nowString(){
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = null;
        try {
            now = sdf2.format(new Date());
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return now;
    }

    public static Date parseDateTime(String dateTimeStr) {
        SimpleDateFormat sdf2 = null;
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date();
        try {
            // Tries the full timestamp first, then a bare day. Any failure, including null input,
            // falls back to the current time, so the result is never null.
            dt = sdf2.parse(dateTimeStr);
        }catch (Exception e){
            try{
                sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                dt = sdf2.parse(dateTimeStr);
            }catch(Exception ex){
                dt = new Date();
            }
        }
        return dt;
    }

    public static Date parseDate(String dateStr){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Only ParseException is caught: unparseable text returns null, while null input
            // throws.
            date = dateFormat.parse(dateStr);
        }catch(ParseException e){
            ThrowableExtension.printStackTrace(e);
        }
        return date;
    }

    public static Long daysSince(String dateStr){
        Date date = parseDate(dateStr);
        // An unparseable string counts as today, which gives 0 days.
        if (date == null) {
            date = today();
        }
        Long diff = today().getTime() - date.getTime();
        // Integer division truncates the count. A day three days back gives 259200000 / 86400000 =
        // 3, and a future day gives a negative count.
        Long days = diff /(1000* 60 * 60 * 24);
        Long hours = diff /(1000* 60 * 60 )-days* 24;
        Long mins = diff /(1000* 60) - days* 24 * 60 -hours*60;
        return days;
    }

    public static String describeAge(String dateTimeStr){
        Long days = daysSince(dateTimeStr);
        // Buckets by day count: 0 or negative gives today, 1 gives yesterday, 2 to 6 gives
        // with_in_a_week, 7 to 29 gives with_in_a_month, 30 to 180 gives with_in_half_of_a_year,
        // and above 180 gives earlier.
        if (days < 1) {
            return ContextHolder.getString2(R.string.today);
        } else if (days    < 2) {
            return ContextHolder.getString2(R.string.yesterday);
        } else if (days < 7) {
            return ContextHolder.getString2(R.string.with_in_a_week);
        } else if (days < 30) {
            return ContextHolder.getString2(R.string.with_in_a_month);
        } else if (days <= 180) {
            return ContextHolder.getString2(R.string.with_in_half_of_a_year);
        } else {
            return ContextHolder.getString2(R.string.earlier);
        }
    }

    public static int compareDates(String dateStr1, String dateStr2) throws ParseException{
        SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");
        // A string that does not parse makes this method throw ParseException to the caller.
        Long date1 = sdf.parse(dateStr1).getTime();//将dateStr1转化为Long类型的毫秒数
        Long date2 = sdf.parse(dateStr2).getTime();//将dateStr2转化为Long类型的毫秒数
        //如果date1 > date2,-1；如果date1 < date2,1；如果date1 == date2,0
        return date1 > date2 ? -1 : date1 < date2 ? 1 : 0;
    }
}
