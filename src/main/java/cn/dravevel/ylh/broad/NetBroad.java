/*
 * Registers receivers. initBroad subscribes a page's DravevelBroad to the close and search
 * actions. registerNetReceiver shows or hides a button on every connectivity change.
 */
package cn.dravevel.ylh.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import z.com.systemutils.InitMainApplication;

/**
 * 注册页面广播、网络状态监听
 */
public class NetBroad {

    // 在该页面上注册关闭页面和搜索的广播
    public static void initBroad(Context context, DravevelBroad broad) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SendBroad.ACTION_CLOSE_PAGE);
        filter.addAction(SendBroad.ACTION_SEARCH);
        context.registerReceiver(broad, filter);
    }

    // 网络断开时显示按钮，连上时隐藏
    public static void registerNetReceiver(final Button btn) {
        // Registered on the application context rather than the button's own context; on each
        // connectivity broadcast the button is hidden when a network is reported and shown
        // otherwise.
        btn.getContext().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                btn.setVisibility(InitMainApplication.gethaveNet(context) ? View.GONE : View.VISIBLE);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
