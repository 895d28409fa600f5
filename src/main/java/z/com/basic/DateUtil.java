/*
 * Formats the current device time as a 24-hour hours:minutes:seconds string in the default time
 * zone.
 */
package z.com.basic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {

    /**
     * 当前时间，如 12:34:56
     */
    public static String getNowDateTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
