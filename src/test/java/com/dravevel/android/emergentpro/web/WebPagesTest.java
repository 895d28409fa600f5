/*
 * Tests WebActivity and the htmlData bridge (RequestHtmlData) against the bundled pages under
 * assets/web. Because JavaScript does not run, every check reads ShadowWebView state: the last
 * loaded URL, the registered clients and the interface object. The bridge answers by loading
 * "javascript:fn({...})" into RequestHtmlData.mCurrentWebView, a static shared by all pages, so
 * the tests check that opening a page or showing a tab moves it. The backend is the stub server
 * from AppTestBase; one test stops it and starts it again on the port of rootRUL.
 */
package com.dravevel.android.emergentpro.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dravevel.ylh.frame.WebActivity;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.TabMainActivity;
import com.dravevel.android.emergentpro.common.RequestHtmlData;
import com.dravevel.android.emergentpro.mine.MineActivity;
import com.dravevel.android.emergentpro.realdata.RealDataActivity;
import com.dravevel.android.emergentpro.scenery.SceneryListActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.BackendServer;

/** 本地统计页面、htmlData 桥和实时数据标签（JS 在 Robolectric 中不运行，检查 Java 一侧） */
public class WebPagesTest extends AppTestBase {
    /**
     * Base URL of the pages bundled as assets under web/; the links and loaded URLs in these tests
     * are built on it.
     */
    private static final String WEB = "file:///android_asset/web/";
    /**
     * Full class name passed to hrefAndBundle, which opens the activity named by this text.
     */
    private static final String LIST = "com.dravevel.android.emergentpro.scenery.SceneryListActivity";

    private static WebView view(Activity a) {
        return (WebView) a.findViewById(R.id.wv_web_activity);
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf(view(a));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_ui_title_text)).getText().toString();
    }

    /** 在下拉刷新控件上向下拖动 */
    private void pull(View v) {
        // All four events share one down time and are spaced 50 ms apart. The finger goes down at
        // y=20 and moves to 80 and then 600, so the 580 px pull is well past any refresh
        // threshold.
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 80, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
        // Lets the refresh listener's queued work run before the caller reads the last loaded URL.
        settle();
    }

    /** 首页打开网页：地址与标题、下拉刷新、出错面板重试、链接开新页、返回；无标题时用页面标题；关于我们不可刷新 */
    @Test
    public void homeOpensPagesInWebActivity() {
        TabMainActivity home = enterApp();
        tapText(home, "实时人数");
        WebActivity page = next(WebActivity.class);
        WebView view = view(page);
        ShadowWebView wv = shadowOf(view);
        String url = WEB + "realnumber.html";
        assertEquals(url, wv.getLastLoadedUrl());
        assertEquals("实时人数", title(page));
        assertTrue(wv.getJavascriptInterface("htmlData") instanceof RequestHtmlData);
        assertSame(view, RequestHtmlData.mCurrentWebView);

        // The view is first pointed elsewhere, so a later return to url can only come from the
        // reload the pull triggered.
        view.loadUrl("about:blank");
        pull(find(page, R.id.refresh_web_activity));
        assertEquals(url, wv.getLastLoadedUrl());

        View error = find(page, R.id.ll_web_activity_anim);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; reporting it makes the page show its error panel,
        // and clicking that panel reloads the failed url.
        wv.getWebViewClient().onReceivedError(view, -2, "net::ERR", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        view.loadUrl("about:blank");
        click(error);
        assertEquals(url, wv.getLastLoadedUrl());
        wv.getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, error.getVisibility());

        String link = WEB + "scenicreal.html?resourcecode=S001&sceneryName=abc";
        // true means the WebView does not load the link itself; a new WebActivity loads it
        // instead.
        assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(view, link));
        WebActivity detail = next(WebActivity.class);
        assertEquals(link, web(detail).getLastLoadedUrl());
        click(find(detail, R.id.btn_ui_title_back));
        assertTrue(detail.isFinishing());

        tapText(home, "景区信息");
        WebActivity stat = next(WebActivity.class);
        assertEquals(WEB + "resourceStatInfo.html?type=3", web(stat).getLastLoadedUrl());
        // Stat pages open without a title, so the header takes the title the page reports through
        // the chrome client.
        web(stat).getWebChromeClient().onReceivedTitle(view(stat), "景区信息");
        assertEquals("景区信息", title(stat));

        tapText(home, "个人中心");
        tapText(next(MineActivity.class), "关于我们");
        WebActivity about = next(WebActivity.class);
        assertEquals(WEB + "about.html", web(about).getLastLoadedUrl());
        assertEquals("关于我们", title(about));
        // The about page is opened with refreshing turned off, so the pull leaves about:blank in
        // place.
        view(about).loadUrl("about:blank");
        pull(find(about, R.id.refresh_web_activity));
        assertEquals("about:blank", web(about).getLastLoadedUrl());
    }

    /** 本地页面的链接开新页，第一个参数也读到；其他链接（无路径、电话、后台网址）交给系统打开，不进带接口的网页 */
    @Test
    public void onlyLocalPageLinksOpenInTheApp() {
        TabMainActivity home = enterApp();
        tapText(home, "实时人数");
        WebActivity page = next(WebActivity.class);
        // The first query parameter (title) is read as well, so the new page's header is "关于".
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view(page), WEB + "about.html?title=关于&isRefresh=false"));
        assertEquals("关于", title(next(WebActivity.class)));

        tapText(home, "实时数据");
        next(RealDataActivity.class);
        // After the real-data screen opens, the bridge's current view is its visible tab, not the
        // earlier WebActivity.
        WebView tab = RequestHtmlData.mCurrentWebView;
        String root = settings.getProperty("rootRUL");
        // Three kinds of external link: the backend root with no path, a tel: number and a backend
        // page. Each is intercepted by both the WebActivity client and the tab client.
        for (String url : new String[]{root, "tel:028-86123450", root + "/news.html?title=x"}) {
            assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view(page), url));
            assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, url));
            // Each of the two clients started one ACTION_VIEW intent for the url, so two are read
            // in turn.
            for (int i = 0; i < 2; i++) {
                Intent started = shadowOf(app()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(url, started.getDataString());
            }
        }
    }

    /** 页面调用桥：向后台取数，把回复交给当前页面的回调；统计行打开列表；后台不通时给空数据 */
    @Test
    public void bridgeAnswersTheCurrentPage() throws Exception {
        TabMainActivity home = enterApp();
        tapText(home, "景区信息");
        ShadowWebView wv = web(next(WebActivity.class));

        RequestHtmlData.showLoading();
        JSONObject reply = callback(wv, "resourceData", () -> RequestHtmlData.getStatData("sceneryStat"));
        // resourceData gets a second argument, the hTitle setting, after the JSON object, so the
        // URL ends with "},<hTitle>)".
        assertTrue(wv.getLastLoadedUrl().endsWith("}," + settings.getProperty("hTitle") + ")"));
        JSONArray rows = reply.getJSONArray("rows");
        // The total in the reply must equal the sum of the row counts.
        int sum = 0;
        for (int i = 0; i < rows.length(); i++) {
            sum += rows.getJSONObject(i).getInt("count");
        }
        assertEquals(reply.getInt("total"), sum);

        // 页面用到的其他方法都回到各自的回调，且有数据
        String code = callback(wv, "sceneriesOneHour", () -> RequestHtmlData.getSceneriesOneHour())
                .getJSONArray("rows").getJSONObject(0).getString("resourcecode");
        callback(wv, "sceneryOneHour", () -> RequestHtmlData.getSceneryOneHour(code));
        callback(wv, "sceneryHistory", () -> RequestHtmlData.getSceneryHistory(code));
        callback(wv, "sceneryToday", () -> RequestHtmlData.getSceneryToday(code));
        // An empty code goes to the plural callback sceneriesToday, while a real code goes to
        // sceneryToday.
        callback(wv, "sceneriesToday", () -> RequestHtmlData.getSceneryToday(""));
        callback(wv, "protectData", () -> RequestHtmlData.getProtectInfo(""));
        callback(wv, "showAllOperators", () -> RequestHtmlData.getAllOperators("2025", "5"));
        RequestHtmlData.setWellHtmlTitle();
        settle();
        // setWellHtmlTitle passes the htmlTitle setting to the page's setTitle function as a
        // quoted string.
        assertEquals("javascript:setTitle('" + settings.getProperty("htmlTitle") + "')", wv.getLastLoadedUrl());

        String level = rows.getJSONObject(0).getString("level");
        RequestHtmlData.hrefAndBundle(LIST);
        // A class name without a query starts nothing; with type and level, both reach the list
        // activity as string extras.
        assertNull(shadowOf(app()).getNextStartedActivity());
        RequestHtmlData.hrefAndBundle(LIST + "?type=3&level=" + level);
        SceneryListActivity list = next(SceneryListActivity.class);
        assertEquals("3", list.getIntent().getStringExtra("type"));
        assertEquals(level, list.getIntent().getStringExtra("level"));

        // With the backend down, the bridge still calls the page, with an empty table instead of
        // an error.
        backend.stop();
        try {
            RequestHtmlData.getSceneriesOneHour();
            settle();
            assertEquals("javascript:sceneriesOneHour({\"total\":0,\"rows\":[]})", wv.getLastLoadedUrl());
        } finally {
            // The field is replaced with a server on the same port, so later tests, and the
            // bridge's base URL, work again.
            backend = BackendServer.start(new URL(settings.getProperty("rootRUL")).getPort());
        }
    }

    /** 调用桥方法，返回回调的第一个参数（须有行） */
    private JSONObject callback(ShadowWebView wv, String fn, Runnable call) throws Exception {
        call.run();
        settle();
        String url = wv.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:" + fn + "({") && url.endsWith(")"));
        // Parsing starts after the first '(' with a JSONTokener, which reads one object and stops,
        // so a trailing ",title)" is ignored.
        JSONObject json = new JSONObject(new JSONTokener(url.substring(url.indexOf('(') + 1)));
        assertTrue(url, json.getJSONArray("rows").length() > 0);
        return json;
    }

    /** 实时数据：单选按钮和滑动切换三个标签，回调送到可见标签，时钟每秒走动 */
    @Test
    public void realDataTabsSwitchAndClockTicks() {
        TabMainActivity home = enterApp();
        tapText(home, "实时数据");
        RealDataActivity rd = next(RealDataActivity.class);
        ViewPager pager = (ViewPager) find(rd, R.id.real_data_viewpager);
        WebView people = RequestHtmlData.mCurrentWebView;
        assertEquals(WEB + "realnumber.html", shadowOf(people).getLastLoadedUrl());

        pager.beginFakeDrag();
        // A leftward drag of 70% of the page width is enough to move the pager one page forward,
        // from 0 to 1.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idleFor(1000);
        // Robolectric 不画帧：代替绘制推动滚动动画到结束
        pager.computeScroll();
        // A first computeScroll may not finish the snap; the second brings the scroll to its end
        // after the one-second idle.
        pager.computeScroll();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) find(rd, R.id.realdata_rb_1)).isChecked());
        assertFalse(((RadioButton) find(rd, R.id.realdata_rb_0)).isChecked());
        // Switching tabs moves mCurrentWebView to the web view of the new tab.
        WebView ticket = RequestHtmlData.mCurrentWebView;
        assertEquals(WEB + "TicketInfo.html", shadowOf(ticket).getLastLoadedUrl());

        click(find(rd, R.id.realdata_rb_2));
        assertEquals(2, pager.getCurrentItem());
        WebView park = RequestHtmlData.mCurrentWebView;
        assertEquals(WEB + "ParkInfo.html", shadowOf(park).getLastLoadedUrl());

        RequestHtmlData.getSceneryToday("");
        settle();
        assertTrue(shadowOf(park).getLastLoadedUrl().startsWith("javascript:sceneriesToday({"));
        // The answer reached only the visible park tab; the ticket tab still shows its page URL.
        assertEquals(WEB + "TicketInfo.html", shadowOf(ticket).getLastLoadedUrl());

        TextView time = (TextView) find(rd, R.id.include_tv_time);
        // The label is cleared so that the text read below can only come from a tick during the
        // idle second.
        time.setText("");
        idleFor(1000);
        String[] parts = time.getText().toString().split(":");
        assertEquals(3, parts.length);
        // The clock reads "hh:mm:ss", and the seek bar shows seconds modulo 15; for example,
        // 12:00:37 gives progress 7.
        assertEquals(Integer.parseInt(parts[2]) % 15, ((SeekBar) find(rd, R.id.include_sb_progress)).getProgress());
    }

    /** 每个页面文件存在，调用桥方法并定义回调 */
    @Test
    public void pagesCallTheBridgeAndDefineCallbacks() throws Exception {
        // In each row, the first entry is an asset file name and the rest are text fragments that
        // file must contain.
        String[][] pages = {
            {"well.html", "htmlData.setWellHtmlTitle()", "function setTitle("},
            {"realnumber.html", "htmlData.getSceneriesOneHour()", "function sceneriesOneHour(", "'scenicreal.html?resourcecode='"},
            {"scenicreal.html", "htmlData.getSceneryOneHour(code)", "htmlData.getSceneryHistory(code)",
                "function sceneryOneHour(", "function sceneryHistory(", "param('resourcecode')", "param('sceneryName')"},
            {"resourceStatInfo.html", "htmlData.getStatData(methods[type])", "function resourceData(", "hotelStat", "travelStat",
                "sceneryStat", "leaderStat", "guideStat", "htmlData.hrefAndBundle('" + LIST + "?type='", "document.title"},
            {"ProtectInfo.html", "htmlData.getProtectInfo('')", "function protectData("},
            {"Operator.html", "htmlData.getAllOperators(year, month)", "function showAllOperators("},
            {"TicketInfo.html", "htmlData.getSceneryToday('')", "function sceneriesToday(", "r.ticket"},
            {"ParkInfo.html", "htmlData.getSceneryToday('')", "function sceneriesToday(", "r.parktotal"},
            {"about.html", "1.0"},
            {"common.js", "function drawTable(", "暂无数据", "location.search"},
        };
        for (String[] page : pages) {
            InputStream in = app().getAssets().open("web/" + page[0]);
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // file as one token; an empty file would throw instead.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            for (int i = 1; i < page.length; i++) {
                assertTrue(page[0] + " lacks " + page[i], text.contains(page[i]));
            }
        }
    }
}
