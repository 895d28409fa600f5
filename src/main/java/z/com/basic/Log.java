/*
 * Logs errors under one fixed tag, and logs a null message as the text "null".
 */
package z.com.basic;

/**
 * 日志，统一 TAG，可以传 null
 */
public class Log {
    private static final String TAG = "zLog";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg == null ? "null" : msg);
    }
}
