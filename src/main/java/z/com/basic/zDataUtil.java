/*
 * Returns the current year and month as strings. Calendar months start at 0, hence the +1, so
 * March gives "3".
 */
package z.com.basic;

import java.util.Calendar;

/**
 * 日期工具
 */
public class zDataUtil {

    /** 当前年，如 "2017" */
    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** 当前月，不补零，如 "3" */
    public static String getCurrentMonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }
}
