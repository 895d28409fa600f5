/*
 * Covers the contact directory and the personal centre. The contact tests page through the
 * pull-to-refresh list and dial a contact. They also check which tip panel appears when the device
 * is offline and when the backend is stopped while the network is up. The personal-centre test
 * walks through the about page, clearing search history and cache, the update check and exit. Each
 * of those actions goes through a dialog, and its negative button must leave stored state
 * unchanged.
 */
package com.dravevel.android.emergentpro.mine;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.TabMainActivity;
import com.dravevel.android.emergentpro.address.AddressActivity;
import com.dravevel.android.emergentpro.common.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import z.com.basic.SpFile;

public class MineTest extends AppTestBase {

    /**
     * Subtracts 2 non-data rows from the list count, so 12 list entries read as 10 contacts. With
     * toEnd set, it first scrolls to the bottom and settles, so the next page loads.
     */
    private int rows(Activity a, boolean toEnd) {
        PullToRefreshListView plv = (PullToRefreshListView) find(a, R.id.address_pull_refresh_list);
        ListView lv = plv.getRefreshableView();
        if (toEnd) {
            scrollToEnd(plv);
            settle();
        }
        return lv.getCount() - 2;
    }

    /**
     * Taps the action, presses the chosen button on the newest dialog, then settles so its effect
     * can be checked.
     */
    private void confirm(Activity a, String text, int button) {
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
        assertEquals(total, rows(a, true)); // no more pages
        // The expected name and phone come from the item at list position 2, so the test does not
        // depend on fixed contact data.
        Map<String, Object> item = (Map<String, Object>) ((ListView) find(a, android.R.id.list)).getItemAtPosition(2);
        tapText(a, "" + item.get("name"));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:" + item.get("phone"), dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void contactsNoNetworkAndNoDataPanels() throws Exception {
        TabMainActivity home = enterApp();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, only the no-network panel shows and the no-data panel stays
        // hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapText(home, "报警接处警");
        AddressActivity a = next(AddressActivity.class);
        assertFalse(find(a, R.id.ll_tip_no_data).isShown());
        assertTrue(find(a, R.id.ll_tip_no_network).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The port is read from the configured root URL, so the backend restarts on the address
        // the app already uses.
        int port = new java.net.URL(settings.getProperty("rootRUL")).getPort();
        // Stopping the backend makes the request fail while the network is reported up, and the
        // screen must then show the no-data panel.
        backend.stop();
        try {
            tapText(home, "报警接处警");
            a = next(AddressActivity.class);
            assertTrue(find(a, R.id.ll_tip_no_data).isShown());
        } finally {
            // The backend restarts in finally, so a failing assertion does not leave the following
            // tests without it.
            backend = stubs.server.BackendServer.start(port);
        }
        click(find(a, R.id.ll_tip_no_data)); // reloads
        assertFalse(find(a, R.id.ll_tip_no_data).isShown());
        assertEquals(10, rows(a, false));
    }

    @Test
    public void personalCentreAsksBeforeActing() {
        TabMainActivity home = enterApp();
        tapText(home, "个人中心");
        MineActivity m = next(MineActivity.class);
        tapText(m, "关于我们");
        assertEquals(Constant.HTMLABOUTURL, next(cn.dravevel.ylh.frame.WebActivity.class).getIntent().getStringExtra("htmlUrl"));

        tapText(m, "设置");
        SettingActivity s = next(SettingActivity.class);
        SpFile.saveHistory("峨眉山", Constant.SEARCH4SCENERY);
        confirm(s, "清除搜索记录", BUTTON_NEGATIVE);
        // The negative button must keep the saved history.
        assertNotEquals("", SpFile.getString(Constant.SEARCH4SCENERY));
        confirm(s, "清除搜索记录", BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("搜索记录已清除"));
        assertEquals("", SpFile.getString(Constant.SEARCH4SCENERY));

        confirm(m, "清空缓存", BUTTON_NEGATIVE);
        assertNotEquals("", SpFile.getString("cities"));
        confirm(m, "清空缓存", BUTTON_POSITIVE);
        assertEquals("", SpFile.getString("cities"));

        tapText(m, "检查更新");
        assertTrue(ShadowToast.showedToast("已是最新版本"));

        confirm(m, "退出", BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        confirm(m, "退出", BUTTON_POSITIVE);
        // Confirming exit must finish every open activity in the stack, not only the current one.
        assertTrue(m.isFinishing() && s.isFinishing() && home.isFinishing());
    }
}
