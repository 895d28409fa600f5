/*
 * Application subclass that keeps static state for the whole process: the application Context
 * captured in onCreate, the current foreground page, a list of open pages and a network check.
 * Other classes read getContext and gethaveNet() from here, so those work only after onCreate has
 * run.
 */
package z.com.systemutils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存应用的 Context、当前页面和打开的页面
 */
public class InitMainApplication extends Application {
    private static Context context;
    /** 当前在前台的页面 */
    public static Context RUNNINGContext;
    /** 打开的页面 */
    public static List<Activity> allACTIVITY = new ArrayList<Activity>();
    public static WebView NOWWebView;
    /** 当前页面的标识 */
    public static String nowactivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        allACTIVITY.clear();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean gethaveNet() {
        // Uses the stored application Context; before onCreate that is null and this call throws
        // NullPointerException.
        return gethaveNet(context);
    }

    /** 是否有网络 */
    public static boolean gethaveNet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
