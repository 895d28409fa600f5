/*
 * Static helpers with no shared state. One loads the main.properties asset into a map with trimmed
 * values. Another opens WebActivity with a url, a title and a refresh flag in a bundle. A third
 * hides the soft keyboard for the focused view, and the last looks up an id resource by its name.
 */
package com.dravevel.android.emergentpro.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

import cn.dravevel.ylh.frame.WebActivity;
import z.com.basic.Log;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;

/**
 * 说明：应用内通用的方法（读取配置、打开网页、隐藏输入法、按名称取id）
 */
public class Common {

    /**
     * 读取 assets/main.properties（UTF-8），失败时返回空的集合
     */
    public static HashMap<String, String> readMainProperties(Context context) {
        HashMap<String, String> map = new HashMap<>();
        try {
            Reader reader = new InputStreamReader(context.getAssets().open("main.properties"), "UTF-8");
            Properties properties = new Properties();
            properties.load(reader);
            reader.close();
            // Any failure before this loop leaves the map empty; the error is only logged.
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key).trim());
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
        return map;
    }

    /**
     * 用WebActivity打开网页，flag为是否可下拉刷新
     */
    public static void href2WebPage(Activity activity, String url, String title, boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putString("htmlUrl", url);
        bundle.putString("title", title);
        // The flag travels as the string "true" or "false", not as a boolean extra.
        bundle.putString("isRefresh", flag ? "true" : "false");
        PhoneUtils.hrefActivity(activity, new WebActivity(), bundle, 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputWindow(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 根据id的名称取得id的值
     */
    public static int getIdResourceId(String idName) {
        Context context = InitMainApplication.getContext();
        // Returns 0 when no id with that name exists in the app's package.
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
