package com.dravevel.android.emergentpro.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.TabMainActivity;
import com.dravevel.android.emergentpro.address.AddressActivity;
import com.dravevel.android.emergentpro.common.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.net.URL;
import java.util.Map;

import cn.dravevel.ylh.frame.WebActivity;
import stubs.server.BackendServer;
import z.com.basic.SpFile;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

public class MineTest extends AppTestBase {

    private int rows(AddressActivity a, boolean toEnd) {
        PullToRefreshListView plv = (PullToRefreshListView) find(a, R.id.address_pull_refresh_list);
        ListView lv = plv.getRefreshableView();
        if (toEnd) {
            plv.onScroll(lv, 0, lv.getCount(), lv.getCount());
            plv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
        }
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Taps the text, then the dialog button. */
    private void confirm(android.app.Activity a, String text, int button) {
        tapText(a, text);
        lastDialog().getButton(button).performClick();
        settle();
    }

    @Test
    public void contactsArePagedAndDialed() {
        tapText(enterApp(), "报警接处警");
        AddressActivity a = next(AddressActivity.class);
        assertEquals(10, rows(a, false));
        int total = rows(a, true);
        assertTrue(total > 10);
        assertEquals(total, rows(a, true));
        Map<String, Object> item = (Map<String, Object>) ((AdapterView) find(a, android.R.id.list)).getItemAtPosition(2);
        tapText(a, "" + item.get("name"));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + item.get("phone"), dial.getDataString());
    }

    @Test
    public void contactsNoNetworkAndNoDataPanels() throws Exception {
        TabMainActivity home = enterApp();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapText(home, "报警接处警");
        AddressActivity a = next(AddressActivity.class);
        assertFalse(find(a, R.id.ll_tip_no_data).isShown());
        click(find(a, R.id.ll_tip_no_network));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(online);
        int port = new URL(settings.getProperty("rootRUL")).getPort();
        backend.stop();
        try {
            tapText(home, "报警接处警");
            a = next(AddressActivity.class);
            assertTrue(find(a, R.id.ll_tip_no_data).isShown());
        } finally {
            backend = BackendServer.start(port);
        }
        click(find(a, R.id.ll_tip_no_data));
        assertFalse(find(a, R.id.ll_tip_no_data).isShown());
        assertEquals(10, rows(a, false));
    }

    @Test
    public void personalCentreActions() {
        TabMainActivity home = enterApp();
        tapText(home, "个人中心");
        MineActivity m = next(MineActivity.class);
        tapText(m, "关于我们");
        assertEquals(Constant.HTMLABOUTURL, next(WebActivity.class).getIntent().getStringExtra("htmlUrl"));

        tapText(m, "设置");
        SettingActivity s = next(SettingActivity.class);
        SpFile.saveHistory("峨眉山", Constant.SEARCH4SCENERY);
        SpFile.saveHistory("成都", Constant.SEARCH4WEATHER);
        confirm(s, "清除搜索记录", BUTTON_NEGATIVE);
        assertNotEquals("", SpFile.getString(Constant.SEARCH4SCENERY));
        confirm(s, "清除搜索记录", BUTTON_POSITIVE);
        assertEquals("搜索记录已清除", lastToast());
        assertEquals("", SpFile.getString(Constant.SEARCH4SCENERY) + SpFile.getString(Constant.SEARCH4WEATHER));

        confirm(m, "清空缓存", BUTTON_NEGATIVE);
        assertNotEquals("", SpFile.getString("cities"));
        confirm(m, "清空缓存", BUTTON_POSITIVE);
        assertEquals("", SpFile.getString("cities"));

        tapText(m, "检查更新");
        assertEquals("已是最新版本", lastToast());

        confirm(m, "退出", BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        confirm(m, "退出", BUTTON_POSITIVE);
        assertTrue(m.isFinishing() && s.isFinishing() && home.isFinishing());
    }
}
