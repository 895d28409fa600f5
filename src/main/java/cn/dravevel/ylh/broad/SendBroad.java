/*
 * Holds the action and extra names that DravevelBroad matches and NetBroad filters on, and sends
 * the close-page broadcast; a search key travels under EXTRA_KEY.
 */
package cn.dravevel.ylh.broad;

import android.content.Context;
import android.content.Intent;

/**
 * 发送页面内广播
 */
public class SendBroad {
    public static final String ACTION_CLOSE_PAGE = "cn.dravevel.ylh.broad.CLOSE_PAGE";
    public static final String ACTION_SEARCH = "cn.dravevel.ylh.broad.SEARCH";
    public static final String EXTRA_KEY = "key";

    // 通知打开的页面检查是否要关闭
    public static void sendClosePage(Context context) {
        context.sendBroadcast(new Intent(ACTION_CLOSE_PAGE));
    }
}
