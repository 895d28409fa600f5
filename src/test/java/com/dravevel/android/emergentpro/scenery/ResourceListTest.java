package com.dravevel.android.emergentpro.scenery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestHtmlData;
import com.dravevel.android.emergentpro.dao.VedioGvAdapter;
import com.dravevel.android.emergentpro.map.MapActivity;
import com.dravevel.android.emergentpro.vedio.VitamioVideoPlayer;
import com.dravevel.android.emergentpro.weather.WeatherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.dravevel.ylh.frame.WebActivity;
import z.com.basic.SpFile;

public class ResourceListTest extends AppTestBase {
    private static final String LIST = "com.dravevel.android.emergentpro.scenery.SceneryListActivity";
    private static final String[] METHOD = {"", "hotelAll", "travelAll", "sceneryAll", "leaderAll", "guideAll"};

    /** 统计页的链接打开资源列表 */
    private SceneryListActivity open(int type, String level) {
        RequestHtmlData.hrefAndBundle(LIST + "?type=" + type + "&level=" + level);
        return next(SceneryListActivity.class);
    }

    private PullToRefreshListView ptr(Activity a) {
        PullToRefreshListView s = (PullToRefreshListView) find(a, R.id.resource_pull_refresh_slist);
        return s.getVisibility() == View.VISIBLE ? s : (PullToRefreshListView) find(a, R.id.resource_pull_refresh_list);
    }

    /** 列表里各行的名称 */
    private List<String> names(Activity a) {
        ListView lv = ptr(a).getRefreshableView();
        ListAdapter ad = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            out.add("" + ((Map<?, ?>) ad.getItem(i)).get("name"));
        }
        return out;
    }

    /** 滑到最后一行 */
    private void scrollToEnd(Activity a) {
        PullToRefreshListView p = ptr(a);
        ListView lv = p.getRefreshableView();
        p.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
        p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** 在筛选对话框里选一项并确定 */
    private void pick(Activity a, int filter, String label) {
        click(find(a, filter));
        View dialog = lastDialog().getWindow().getDecorView();
        click(findText(dialog, label));
        click(findText(dialog, "确定"));
    }

    /** 直接问后台（同列表的请求），得到应有的结果 */
    public static JSONObject ask(String method, String query, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(settings.getProperty("rootRUL")
                + "/rest/appthree?format=json&method=" + method + query).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static JSONObject page(int type, String level, String region, int pageNo, String name) throws Exception {
        String query = (type == 3 || type == 5 ? "&slevel=" : "&type=") + URLEncoder.encode(level, "UTF-8") + "&regionid=" + region;
        return ask(METHOD[type], query, "pageNo=" + pageNo + "&name=" + URLEncoder.encode(name, "UTF-8"));
    }

    private static List<String> names(JSONObject page) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray rows = page.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.getJSONObject(i).getString("name"));
        }
        return out;
    }

    /** 断网 */
    public static void offline(Context c) {
        for (Context x : new Context[]{c, c.getApplicationContext()}) {
            shadowOf((ConnectivityManager) x.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scenicListFromStatPage() throws Exception {
        enterApp();
        SceneryListActivity a = open(3, "");
        assertEquals("景区", text(a, R.id.z_main_tv_top_title));
        assertEquals(View.GONE, find(a, R.id.resource_pull_refresh_list).getVisibility());
        assertEquals(names(page(3, "", "", 1, "")), names(a));
        ListView lv = ptr(a).getRefreshableView();
        assertEquals(names(a).get(0), ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_scenery_tv_name)).getText().toString());

        // 有详情的景区打开详情，否则提示
        String details = SpFile.getString("indexScenicInfo");
        int with = -1, without = -1;
        for (int i = 1; i < lv.getCount() - 1; i++) {
            String code = "\"" + ((Map<?, ?>) lv.getItemAtPosition(i)).get("resourcecode") + "\"";
            if (details.contains(code) && with < 0) with = i;
            if (!details.contains(code) && without < 0) without = i;
        }
        lv.performItemClick(null, without, 0);
        assertEquals("该景区没有详情信息", lastToast());
        lv.performItemClick(null, with, 0);
        SceneryDetailActivity d = next(SceneryDetailActivity.class);
        assertEquals(((Map<?, ?>) lv.getItemAtPosition(with)).get("resourcecode"), d.getIntent().getStringExtra("scenicCode"));

        click(find(a, R.id.z_main_btn_top_menu));
        Intent map = shadowOf(app()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("map_data_type_scenic", map.getStringExtra("map_data_type"));
    }

    @Test
    public void otherTypesListTheirRowsAndMap() throws Exception {
        enterApp();
        String[] titles = {"", "酒店", "旅行社", "", "领队", "导游"};
        String[] maps = {"", "map_data_type_hotel", "map_data_type_agency"};
        for (int type : new int[]{1, 2, 4, 5}) {
            SceneryListActivity a = open(type, "");
            assertEquals(titles[type], text(a, R.id.z_main_tv_top_title));
            assertEquals(View.VISIBLE, find(a, R.id.resource_pull_refresh_list).getVisibility());
            assertEquals(names(page(type, "", "", 1, "")), names(a));
            View menu = find(a, R.id.z_main_btn_top_menu);
            if (type <= 2) {
                click(menu);
                assertEquals(maps[type], shadowOf(app()).getNextStartedActivity().getStringExtra("map_data_type"));
            } else {
                assertEquals(View.GONE, menu.getVisibility());
            }
        }
    }

    @Test
    public void filtersReloadFromPageOneAndPagingStopsAtTotal() throws Exception {
        enterApp();
        SceneryListActivity a = open(3, "");
        JSONObject all = page(3, "", "", 1, "");
        int total = all.getInt("total");
        List<String> expected = new ArrayList<>();
        for (int p = 1; expected.size() < total; p++) {
            expected.addAll(names(page(3, "", "", p, "")));
        }
        for (int i = 0; i < 10 && names(a).size() < total; i++) {
            scrollToEnd(a);
        }
        assertEquals(expected, names(a));
        scrollToEnd(a);
        assertEquals("数据加载完毕", lastToast());
        assertEquals(total, names(a).size());

        // 选地区、等级后从第 1 页重新加载
        JSONObject city = new JSONArray(SpFile.getString("cities")).getJSONObject(0);
        pick(a, R.id.choose_ll_city, city.getString("cityname"));
        assertEquals(city.getString("cityname"), text(a, R.id.choose_tv_city_name));
        assertEquals(names(page(3, "", city.getString("region"), 1, "")), names(a));
        String level = new JSONArray(SpFile.getString(Constant.FILTER4SCENERY)).getJSONObject(0).getString("slevel");
        pick(a, R.id.choose_ll_level, level);
        assertEquals(level, text(a, R.id.choose_tv_level_name));
        assertEquals(names(page(3, level, city.getString("region"), 1, "")), names(a));
    }

    @Test
    public void searchAsYouTypeEnterAndNoDataReset() throws Exception {
        enterApp();
        SceneryListActivity a = open(3, "");
        List<String> first = names(a);
        AutoCompleteTextView box = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        String key = first.get(0).substring(0, 1);
        type(box, key);
        List<String> found = names(page(3, "", "", 1, key));
        assertEquals(found, names(a));
        assertEquals(View.VISIBLE, find(a, R.id.include_ib_clear).getVisibility());
        assertTrue(SpFile.getString(Constant.SEARCH4SCENERY).contains(key));
        assertEquals(key, box.getAdapter().getItem(0));
        enter(box);
        assertEquals(found, names(a));

        // 搜不到时显示无数据，点它清除筛选并重新加载
        pick(a, R.id.choose_ll_level, new JSONArray(SpFile.getString(Constant.FILTER4SCENERY)).getJSONObject(0).getString("slevel"));
        type(box, "没有这个景区");
        View noData = find(a, R.id.ll_tip_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("暂无相关数据", text(a, R.id.include_tip_no_data));
        click(noData);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals("", box.getText().toString());
        assertEquals(settings.getProperty("searchLevel"), text(a, R.id.choose_tv_level_name));
        assertEquals(first, names(a));
    }

    @Test
    public void scenicDetail() throws Exception {
        Activity home = enterApp();
        click(findInstance(find(home, R.id.index_top_images), ImageView.class));
        SceneryDetailActivity d = next(SceneryDetailActivity.class);
        String code = d.getIntent().getStringExtra("scenicCode");
        assertEquals(new JSONArray(SpFile.getString("indexScenicInfo")).getJSONObject(0).getString("resourcecode"), code);
        JSONObject s = ask("sceneryDetail", "", "resourcecode=" + code).getJSONArray("rows").getJSONObject(0);
        assertEquals(s.getString("name"), text(d, R.id.z_main_tv_top_title));
        assertEquals(s.getString("cityname"), text(d, R.id.z_main_btn_top_menu));
        assertEquals(s.getString("wt"), text(d, R.id.scenery_detail_tv_weather_desc));
        assertEquals(s.getString("t2") + "~" + s.getString("t1") + "℃   " + s.getString("wind"),
                text(d, R.id.scenery_detail_tv_weather_temprature));
        assertEquals(s.getString("real"), text(d, R.id.scenery_detail_tv_current_persons));
        assertEquals(s.getString("maxpeople"), text(d, R.id.scenery_detail_tv_max_visitor));
        assertEquals(s.getString("allpeople").replace("人", ""), text(d, R.id.scenery_detail_tv_grand_visitor));
        assertTrue(((android.view.ViewGroup) find(d, R.id.scenery_detail_images)).getChildCount() > 0);

        String[] cams = ask("monitors", "", "resourcecode=" + code + "&pageNo=1").getJSONArray("rows")
                .getJSONObject(0).getString("mname").split("&");
        assertEquals("监控视频（" + cams.length + "）", text(d, R.id.scenery_detail_tv_vedio_total));
        GridView grid = (GridView) find(d, R.id.scenic_detail_mgv);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(cams.length, grid.getAdapter().getCount());
        assertEquals(cams[0].split(",")[0], ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        for (int i = 0; i < cams.length; i++) {
            String[] f = cams[i].split(",");
            click(grid.getAdapter().getView(i, null, grid));
            if (f.length >= 6 && !f[5].isEmpty() && !"无".equals(f[5])) {
                assertEquals(f[5], next(VitamioVideoPlayer.class).getIntent().getStringExtra("videoPath"));
            } else {
                assertEquals("暂未开放，敬请期待！", lastToast());
            }
        }

        click(find(d, R.id.scenery_detail_ll_weather));
        WeatherActivity w = next(WeatherActivity.class);
        assertEquals(code, w.getIntent().getStringExtra("resourceCode"));
        assertEquals(s.getString("name"), w.getIntent().getStringExtra("scenryName"));
        click(find(d, R.id.scenery_detail_ib_href));
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Constant.HTMLREALNUMURL + code + "&sceneryName=" + s.getString("name"), web.getStringExtra("htmlUrl"));
    }

    @Test
    public void detailFallbacksAndCameraAddresses() throws Exception {
        enterApp();
        String code = new JSONArray(SpFile.getString("indexScenicInfo")).getJSONObject(0).getString("resourcecode");
        RequestHtmlData.hrefAndBundle(SceneryDetailActivity.class.getName() + "?scenicCode=" + code);
        SceneryDetailActivity d = next(SceneryDetailActivity.class);
        d.setBaseInfo("{name:'',cityname:'',regionid:'1',wt:'',wind:'',t1:'',t2:'',real:'',maxpeople:'',allpeople:'1200人',urlphoto:''}");
        assertEquals("未知", text(d, R.id.z_main_tv_top_title));
        assertEquals(settings.getProperty("searchCity"), text(d, R.id.z_main_btn_top_menu));
        assertEquals("未知天气", text(d, R.id.scenery_detail_tv_weather_desc));
        assertEquals("0~0℃   未知风向", text(d, R.id.scenery_detail_tv_weather_temprature));
        assertEquals("0", text(d, R.id.scenery_detail_tv_max_visitor));
        assertEquals("1200", text(d, R.id.scenery_detail_tv_grand_visitor));
        // 没有 regionid 时其后的字段不变
        d.setBaseInfo("{name:'甲',cityname:'乙',wt:'晴'}");
        assertEquals("甲", text(d, R.id.z_main_tv_top_title));
        assertEquals("未知天气", text(d, R.id.scenery_detail_tv_weather_desc));

        GridView grid = new GridView(d);
        grid.setAdapter(new VedioGvAdapter(new String[]{"甲,u,,1,a,rtsp://127.0.0.1/a", "乙,u,,1,a,无",
                "丙,u,,1,a,", "丁"}, d));
        for (int i = 1; i < 4; i++) {
            click(grid.getAdapter().getView(i, null, grid));
            assertEquals("暂未开放，敬请期待！", lastToast());
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(grid.getAdapter().getView(0, null, grid));
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(VitamioVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("rtsp://127.0.0.1/a", play.getStringExtra("videoPath"));

        offline(d);
        click(grid.getAdapter().getView(0, null, grid));
        assertEquals(d.getString(R.string.tip_for_no_network), lastToast());
        click(find(d, R.id.scenery_detail_ll_weather));
        assertEquals(d.getString(R.string.tip_for_no_network), lastToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
