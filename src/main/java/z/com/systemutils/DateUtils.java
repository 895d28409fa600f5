/*
 * Formats epoch milliseconds as month-day hour:minute text in the device's default time zone.
 */
package z.com.systemutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式
 */
public class DateUtils {

    /** 短日期时间，如 03-15 12:30 */
    public static String shortFormatDate2(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
