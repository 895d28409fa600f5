/*
 * Robolectric tests of app start-up against the stub backend: the splash device check with its
 * phone prompt, the data cached into SpFile on entry, and the home page's module grid, tabs and
 * photo carousel. The device check keeps state on the backend between launches within one test, so
 * later launches see the earlier outcome. The offline case stops the shared backend and must
 * restart it on the rootRUL port so that the other tests still reach it.
 */
package com.dravevel.android.emergentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.splash.SplashActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;

import z.com.basic.SpFile;

/** Start with the device check, and the home tab page. */
public class StartJobsTest extends AppTestBase {

    @Test
    public void startChecksDeviceThenPrefetchesAndOpensHomeTab() throws Exception {
        // enterApp passes the device check, so the keys below should already have been fetched and
        // cached.
        TabMainActivity home = enterApp();
        for (String key : new String[]{"indexScenicInfo", "vedioCity", "cities", "hotel_filter", "agency_filter",
                "scenery_filter", "leader_filter", "guide_filter", "scenicList4Collection"}) {
            // The key is the assertion message, so a failure names the cache entry that stayed
            // empty.
            assertNotEquals(key, "", SpFile.getString(key));
        }
        GridView grid = (GridView) find(home, R.id.index_gridview);
        // Fifteen tiles, one for each target listed in the grid test below.
        assertEquals(15, grid.getAdapter().getCount());

        // the approved device now enters without the phone prompt
        SplashActivity splash = launch();
        // lastDialog may return null when no dialog was made, so the check passes either with no
        // prompt or with a hidden one.
        AlertDialog prompt = lastDialog();
        assertTrue(prompt == null || !prompt.isShowing());
        // Advancing the clock 3000 ms lets the splash finish by itself and hand over to the home
        // tab.
        idleFor(3000);
        assertTrue(splash.isFinishing());
        next(TabMainActivity.class);
    }

    @Test
    public void deviceCheckRefusesWrongPendingAndDisabledDevices() throws Exception {
        SplashActivity splash = launch();
        // A ten-digit number fails the length check; the splash stays open so the user can try
        // again.
        answerDialog(lastDialog(), "1380000000");
        assertEquals("请输入11位正确有效的手机号码！", lastToast());
        assertFalse(splash.isFinishing());

        splash = launch();
        // An eleven-digit number registers the device for review, and the splash closes after the
        // toast.
        answerDialog(lastDialog(), "13700000000");
        assertEquals("审核中，请等待审核后再登", lastToast());
        assertTrue(splash.isFinishing());

        // the same device is now pending
        splash = launch();
        assertEquals("审核中，请等待审核后再登录", lastToast());
        assertTrue(splash.isFinishing());

        // A new ANDROID_ID makes the backend see another device, and the stub answers for this one
        // as disabled.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "disabled-device-0001");
        splash = launch();
        assertEquals("您的账号暂未启用", lastToast());
        assertTrue(splash.isFinishing());

        // With the backend down, the check gets no answer and shows the no-data toast.
        backend.stop();
        try {
            splash = launch();
            assertEquals("暂未请求到数据，请稍后再访问", lastToast());
            assertTrue(splash.isFinishing());
        } finally {
            // Restarted on the port taken from rootRUL and stored back in the field, so later
            // tests reach a live backend even if this one fails.
            backend = stubs.server.BackendServer.start(new java.net.URL(settings.getProperty("rootRUL")).getPort());
        }
    }

    @Test
    public void homeGridOpensEachModuleAndTabsOpenTheirScreens() {
        TabMainActivity home = enterApp();
        String[] names = home.getResources().getStringArray(R.array.index_name);
        // Targets in grid order, each written as the started activity's short name, plus a colon
        // and the last path segment of htmlUrl for web pages.
        String[] targets = {"WebActivity:realnumber.html", "VedioListActivity", "WebActivity:Operator.html",
                "WebActivity:resourceStatInfo.html?type=3", "WebActivity:resourceStatInfo.html?type=1",
                "WebActivity:resourceStatInfo.html?type=2", "TourTeamListActivity", "BusListActivity",
                "WebActivity:resourceStatInfo.html?type=5", "WebActivity:resourceStatInfo.html?type=4",
                "MapActivity", "CollectActivity", "WeatherActivity", "WebActivity:ProtectInfo.html", "AddressActivity"};
        GridView grid = (GridView) find(home, R.id.index_gridview);
        for (int i = 0; i < names.length; i++) {
            // Clicking with a null view at position i and id i goes through the grid's item-click
            // listener without a laid-out child.
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(app()).getNextStartedActivity();
            String cls = started.getComponent().getShortClassName();
            String url = started.getStringExtra("htmlUrl");
            // For example, tile 0 starts …WebActivity with an htmlUrl ending in /realnumber.html,
            // which gives "WebActivity:realnumber.html"; the tile name is the failure message.
            assertEquals(names[i], targets[i], cls.substring(cls.lastIndexOf('.') + 1) + (url == null ? "" : ":" + url.substring(url.lastIndexOf('/') + 1)));
        }
        // Bottom tabs are found by their label text and must open their own screens.
        tapText(home, "实时数据");
        assertEquals("com.dravevel.android.emergentpro.realdata.RealDataActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tapText(home, "个人中心");
        assertEquals("com.dravevel.android.emergentpro.mine.MineActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carouselShowsOnePagePerHomePhotoAndOpensItsScenicSpot() throws Exception {
        TabMainActivity home = enterApp();
        // The carousel is built from the photos cached at start-up, so the cached JSON gives the
        // expected count and codes.
        JSONArray photos = new JSONArray(SpFile.getString("indexScenicInfo"));
        View carousel = find(home, R.id.index_top_images);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        ViewPager pager = findInstance(carousel, ViewPager.class);
        assertEquals(photos.length(), pager.getAdapter().getCount());
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < photos.length(); i++) {
            // Jumping without animation and then settling puts the page in place before the click.
            pager.setCurrentItem(i, false);
            settle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // ViewPager keeps neighbouring pages as children too; only the page whose left
                // edge equals the scroll offset is the one on screen.
                if (page.getLeft() == pager.getScrollX()) {
                    page.performClick();
                }
            }
            Intent started = shadowOf(app()).getNextStartedActivity();
            // Each click must open the scenic spot whose resourcecode belongs to the photo at the
            // same index.
            assertEquals(photos.getJSONObject(i).getString("resourcecode"), started.getStringExtra("scenicCode"));
            opened.add(started.getStringExtra("scenicCode"));
        }
        // All codes must be distinct, so no page repeats another's target.
        assertEquals(photos.length(), opened.size());
        // No click started more than one activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
