/*
 * Wraps one private SharedPreferences file of the application for string values. It also keeps a
 * search history per key in that file, stored as a JSON array of strings. saveHistory and
 * dropTextView both read the list through history, which treats a missing or unparsable value as
 * an empty list.
 */
package z.com.basic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import z.com.systemutils.InitMainApplication;

/**
 * 本地存储（应用的 SharedPreferences）和搜索历史
 */
public class SpFile {
    private static final String NAME = "zSpFile";
    private static final int MAX_HISTORY = 10;

    private static SharedPreferences sp() {
        return InitMainApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 没有时返回 "" */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to the next read at
        // once.
        sp().edit().putString(key, value).apply();
    }

    /** 清空全部数据 */
    public static void clear() {
        sp().edit().clear().apply();
    }

    /**
     * 保存搜索关键字：不重复，最新的在前，最多 10 条
     */
    public static void saveHistory(String keyword, String historyKey) {
        if (keyword == null || keyword.trim().length() == 0) return;
        keyword = keyword.trim();
        List<String> list = history(historyKey);
        // Removing the keyword first and re-adding it at index 0 moves a repeated keyword to the
        // front instead of duplicating it. For example, [b, a, c] plus a gives [a, b, c].
        list.remove(keyword);
        list.add(0, keyword);
        while (list.size() > MAX_HISTORY) list.remove(list.size() - 1);
        // By this point the list has been cut to the 10 newest entries by dropping them from the
        // end.
        putString(historyKey, new JSONArray(list).toString());
    }

    /**
     * 把搜索历史设为输入框的下拉列表
     */
    public static void dropTextView(Activity ctx, AutoCompleteTextView view, String historyKey, String keyword) {
        view.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_dropdown_item_1line, history(historyKey)));
    }

    private static List<String> history(String historyKey) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(getString(historyKey));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException e) {
            // 没有历史
        }
        return list;
    }
}
