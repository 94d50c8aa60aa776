/*
 * Formats times for display: milliseconds to "yyyy-MM-dd HH:mm:ss", the current moment split into
 * date and time digit strings, and message time strings in that same layout turned into relative
 * Chinese labels. formatTimeOfMessage parses with the shared DATE_FORMAT and compares year, month
 * and day of year with now. It then formats the clock part with DATE_FORMAT2 and, for the previous
 * week, adds a weekday name from getChineseStringOfWeek.
 */
package com.pritatra.wueryun.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */

public class DateUtil {

    /**
     * This pattern renders exactly 19 characters, which is the length formatTimeOfMessage requires
     * before parsing.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * 获取格式化的日期
     *
     * @param mills  日期时间的毫秒数
     * @return  通过指定格式（yyyy-MM-dd HH:mm:ss）格式化后的日期字符串
     */
    public static String getFormatDate(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        return DATE_FORMAT.format(calendar.getTime());
    }

    public static String[] getCurrentDateAndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Produces 14 digits; characters 0 to 7 are yyyyMMdd and the last 6 are HHmmss, returned
        // as two array elements.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateAndTime = sdf.format(calendar.getTime());
        return new String[]{dateAndTime.substring(0, 8), dateAndTime.substring(8)};
    }

    /** 格式化消息时间文本*/
    public static String formatTimeOfMessage(String timeStr) {
        Logger.d("Date", "time = " + timeStr);
        // Any input not exactly 19 characters long gives "" without attempting a parse.
        if (StringUtils.isEmpty(timeStr) || timeStr.length() != 19) {
            return "";
        }
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());

        Calendar msgCalendar = Calendar.getInstance();
        Date time;
        try {
            time = DATE_FORMAT.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        msgCalendar.setTime(time);
        int msgYear = msgCalendar.get(Calendar.YEAR);
        int msgMonth = msgCalendar.get(Calendar.MONTH);
        int msgDayOfYear = msgCalendar.get(Calendar.DAY_OF_YEAR);
        int msgDayOfWeek = msgCalendar.get(Calendar.DAY_OF_WEEK);
        int msgDayOfMonth = msgCalendar.get(Calendar.DAY_OF_MONTH);
        // Each difference is taken field by field, so the month and day-of-year differences are
        // only meaningful when diffY is 0.
        int diffY = currentCalendar.get(Calendar.YEAR) - msgYear;
        int diffM = currentCalendar.get(Calendar.MONTH) - msgMonth;
        int diffD = currentCalendar.get(Calendar.DAY_OF_YEAR) - msgDayOfYear;
        // A message from an earlier calendar year shows year, 1-based month, day and HH:mm.
        if (diffY > 0) {
            return String.format("%s年%s月%s日 %s",
                    msgYear + "",
                    (msgMonth + 1) + "",
                    msgDayOfMonth + "",
                    DATE_FORMAT2.format(time));
        } else if (diffY == 0) {
            // Within the same year, an earlier month or a gap of more than seven days also gets
            // the full date form.
            if (diffM > 0 || diffD > 7) {
                return String.format("%s年%s月%s日 %s",
                        msgYear + "",
                        (msgMonth + 1) + "",
                        msgDayOfMonth + "",
                        DATE_FORMAT2.format(time));
            } else if (diffM == 0) {

                // Example: diffD 1 gives "昨天 HH:mm"; diffD 3 gives the weekday name of the message
                // day plus HH:mm.
                if (diffD >= 1 && diffD <= 7) {
                    if (diffD == 1) {
                        return "昨天 " + DATE_FORMAT2.format(time);
                    } else {
                        return getChineseStringOfWeek(msgDayOfWeek) + " " + DATE_FORMAT2.format(time);
                    }
                }
                // Same day shows only HH:mm.
                if (diffD == 0) {
                    return DATE_FORMAT2.format(time);
                }
            }
        }
        // Reached for times later than now (negative differences), which yield an empty label.
        return "";
    }

    /** 将数字代表的星期转换为中文的星期文本*/
    private static String getChineseStringOfWeek(int week) {

        // Follows Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday; any other
        // value gives "".
        switch (week) {
            case 1:
                return "星期天";
            case 2:
                return "星期一";
            case 3:
                return "星期二";
            case 4:
                return "星期三";
            case 5:
                return "星期四";
            case 6:
                return "星期五";
            case 7:
                return "星期六";
        }
        return "";
    }
}
