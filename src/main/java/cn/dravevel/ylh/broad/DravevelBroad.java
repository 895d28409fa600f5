/*
 * Receives the page broadcasts sent through SendBroad and passes each to the page's BroadInterface
 * callback: the close action calls closePage, and the search action hands the key extra to
 * doSearch.
 */
package cn.dravevel.ylh.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收关闭页面、搜索的广播，交给页面处理
 */
public class DravevelBroad extends BroadcastReceiver {
    private BroadInterface face;

    public DravevelBroad(BroadInterface face) {
        this.face = face;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SendBroad.ACTION_CLOSE_PAGE.equals(action)) {
            face.closePage();
        } else if (SendBroad.ACTION_SEARCH.equals(action)) {
            face.doSearch(intent.getStringExtra(SendBroad.EXTRA_KEY));
        }
    }
}
