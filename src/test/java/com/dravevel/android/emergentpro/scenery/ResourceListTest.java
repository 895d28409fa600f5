package com.dravevel.android.emergentpro.scenery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestHtmlData;
import com.dravevel.android.emergentpro.dao.VedioGvAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;

import z.com.basic.SpFile;

public class ResourceListTest extends AppTestBase {
    private static final String[] METHOD = {"", "hotelAll", "travelAll", "sceneryAll", "leaderAll", "guideAll"};

    /** 统计页的链接打开资源列表 */
    private SceneryListActivity open(int type) {
        RequestHtmlData.hrefAndBundle(SceneryListActivity.class.getName() + "?type=" + type + "&level=");
        return next(SceneryListActivity.class);
    }

    private PullToRefreshListView ptr(Activity a) {
        View s = find(a, R.id.resource_pull_refresh_slist);
        return (PullToRefreshListView) (s.isShown() ? s : find(a, R.id.resource_pull_refresh_list));
    }

    private List<String> names(Activity a) {
        ListView lv = ptr(a).getRefreshableView();
        ListAdapter ad = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 1; ad != null && i < ad.getCount() - 1; i++) {
            out.add("" + ((Map<?, ?>) ad.getItem(i)).get("name"));
        }
        return out;
    }

    /** 在筛选对话框里选一项并确定 */
    private void pick(Activity a, int filter, String label) {
        click(find(a, filter));
        View dialog = lastDialog().getWindow().getDecorView();
        click(findText(dialog, label));
        click(findText(dialog, "确定"));
    }

    /** 直接问后台（同 app 的请求） */
    public static JSONObject ask(String method, String query, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(settings.getProperty("rootRUL")
                + "/rest/appthree?format=json&method=" + method + query).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    public static List<String> names(JSONObject page) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray rows = page.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.getJSONObject(i).getString("name"));
        }
        return out;
    }

    private static List<String> page(int type, String level, String region, int no, String name) throws Exception {
        return names(ask(METHOD[type], (type % 2 == 1 && type > 1 ? "&slevel=" : "&type=") + URLEncoder.encode(level, "UTF-8")
                + "&regionid=" + region, "pageNo=" + no + "&name=" + URLEncoder.encode(name, "UTF-8")));
    }

    public static void offline(Context c) {
        for (Context x : new Context[]{c, c.getApplicationContext()}) {
            shadowOf((ConnectivityManager) x.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void resourceLists() throws Exception {
        enterApp();
        SceneryListActivity a = open(3);
        assertEquals("景区", text(a, R.id.z_main_tv_top_title));
        assertEquals(page(3, "", "", 1, ""), names(a));
        ListView lv = ptr(a).getRefreshableView();
        assertEquals(names(a).get(0), ((TextView) lv.getAdapter().getView(1, null, lv)
                .findViewById(R.id.item_scenery_tv_name)).getText().toString());
        // 有详情（首页景区里有它）的打开详情，否则提示
        String details = SpFile.getString("indexScenicInfo");
        for (int i = 1; i < 20; i++) {
            String code = "" + ((Map<?, ?>) lv.getItemAtPosition(i)).get("resourcecode");
            lv.performItemClick(null, i, 0);
            Intent detail = shadowOf(app()).getNextStartedActivity();
            if (details.contains("\"" + code + "\"")) {
                assertEquals(code, detail.getStringExtra("scenicCode"));
            } else {
                assertNull(detail);
                assertEquals("该景区没有详情信息", lastToast());
            }
        }
        // 类型 1-3 有地图按钮，4、5 没有
        String[] maps = {"", "map_data_type_hotel", "map_data_type_agency", "map_data_type_scenic"};
        for (int type = 5; type > 0; type--) {
            a = type == 3 ? a : open(type);
            assertEquals(page(type, "", "", 1, ""), names(a));
            View menu = find(a, R.id.z_main_btn_top_menu);
            if (type <= 3) {
                click(menu);
                assertEquals(maps[type], shadowOf(app()).getNextStartedActivity().getStringExtra("map_data_type"));
            } else {
                assertEquals(View.GONE, menu.getVisibility());
            }
        }
    }

    @Test
    public void pagingFiltersSearchAndNoData() throws Exception {
        enterApp();
        SceneryListActivity a = open(3);
        List<String> all = new ArrayList<>();
        for (int p = 1; all.addAll(page(3, "", "", p, "")); p++) {
            PullToRefreshListView ptr = ptr(a);
            ListView lv = ptr.getRefreshableView();
            ptr.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());// 滑到最后一行
            ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
        }
        assertEquals(all, names(a));
        assertEquals("数据加载完毕", lastToast());

        // 选地区、等级后从第 1 页重新加载
        JSONObject city = new JSONArray(SpFile.getString("cities")).getJSONObject(0);
        String region = city.getString("region");
        pick(a, R.id.choose_ll_city, city.getString("cityname"));
        assertEquals(page(3, "", region, 1, ""), names(a));
        String level = new JSONArray(SpFile.getString(Constant.FILTER4SCENERY)).getJSONObject(0).getString("slevel");
        pick(a, R.id.choose_ll_level, level);
        assertEquals(level, text(a, R.id.choose_tv_level_name));
        assertEquals(page(3, level, region, 1, ""), names(a));

        // 输入即搜索，记入下拉历史；回车再搜
        AutoCompleteTextView box = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        String key = all.get(0).substring(0, 1);
        type(box, key);
        List<String> found = page(3, level, region, 1, key);
        assertEquals(found, names(a));
        assertEquals(key, box.getAdapter().getItem(0));
        enter(box);
        assertEquals(found, names(a));

        // 无数据时点提示：清除筛选，从第 1 页重新加载
        type(box, "没有这个景区");
        View noData = find(a, R.id.ll_tip_no_data);
        assertTrue(noData.isShown());
        click(noData);
        assertEquals("", box.getText().toString());
        assertEquals(settings.getProperty("cityName"), text(a, R.id.choose_tv_city_name));
        assertEquals(all.subList(0, 20), names(a));
    }

    @Test
    public void scenicDetail() throws Exception {
        click(findInstance(find(enterApp(), R.id.index_top_images), ImageView.class));
        SceneryDetailActivity d = next(SceneryDetailActivity.class);
        String code = d.getIntent().getStringExtra("scenicCode");
        JSONObject s = ask("sceneryDetail", "", "resourcecode=" + code).getJSONArray("rows").getJSONObject(0);
        assertEquals(s.getString("name"), text(d, R.id.z_main_tv_top_title));
        assertEquals(s.getString("cityname"), text(d, R.id.z_main_btn_top_menu));
        assertEquals(s.getString("wt"), text(d, R.id.scenery_detail_tv_weather_desc));
        assertEquals(s.getString("t2") + "~" + s.getString("t1") + "℃   " + s.getString("wind"),
                text(d, R.id.scenery_detail_tv_weather_temprature));
        assertEquals(s.getString("real"), text(d, R.id.scenery_detail_tv_current_persons));
        assertEquals(s.getString("maxpeople"), text(d, R.id.scenery_detail_tv_max_visitor));
        assertEquals(s.getString("allpeople").replace("人", ""), text(d, R.id.scenery_detail_tv_grand_visitor));
        assertNotNull(findInstance(find(d, R.id.scenery_detail_images), ImageView.class));

        String[] cams = ask("monitors", "", "resourcecode=" + code).getJSONArray("rows").getJSONObject(0)
                .getString("mname").split("&");
        assertEquals("监控视频（" + cams.length + "）", text(d, R.id.scenery_detail_tv_vedio_total));
        GridView grid = (GridView) find(d, R.id.scenic_detail_mgv);
        assertTrue(grid.isShown());
        TextView cam = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals(cams[0].split(",")[0], cam.getText().toString());
        click(cam);
        assertEquals(cams[0].split(",")[5], shadowOf(app()).getNextStartedActivity().getStringExtra("videoPath"));

        click(find(d, R.id.scenery_detail_ll_weather));
        Intent w = shadowOf(app()).getNextStartedActivity();
        assertEquals(code, w.getStringExtra("resourceCode"));
        assertEquals(s.getString("name"), w.getStringExtra("scenryName"));
        click(find(d, R.id.scenery_detail_ib_href));
        assertEquals(Constant.HTMLREALNUMURL + code + "&sceneryName=" + s.getString("name"),
                shadowOf(app()).getNextStartedActivity().getStringExtra("htmlUrl"));
    }

    @Test
    public void detailFallbacksAndCameraAddresses() {
        click(findInstance(find(enterApp(), R.id.index_top_images), ImageView.class));
        SceneryDetailActivity d = next(SceneryDetailActivity.class);
        d.setBaseInfo("{name:'',cityname:'',regionid:'1',wt:'',wind:'',t1:'',t2:'',real:'',maxpeople:'',allpeople:'',urlphoto:''}");
        assertEquals("未知", text(d, R.id.z_main_tv_top_title));
        assertEquals(settings.getProperty("searchCity"), text(d, R.id.z_main_btn_top_menu));
        assertEquals("未知天气", text(d, R.id.scenery_detail_tv_weather_desc));
        assertEquals("0~0℃   未知风向", text(d, R.id.scenery_detail_tv_weather_temprature));
        assertEquals("0", text(d, R.id.scenery_detail_tv_grand_visitor));
        d.setBaseInfo("{name:'甲',cityname:'乙',wt:'晴'}");// 没有 regionid：其后的字段不变
        assertEquals("甲", text(d, R.id.z_main_tv_top_title));
        assertEquals("未知天气", text(d, R.id.scenery_detail_tv_weather_desc));

        GridView grid = new GridView(d);
        grid.setAdapter(new VedioGvAdapter(new String[]{"甲,u,,1,a,rtsp://h/a", "乙,u,,1,a,无", "丙,u,,1,a,", "丁"}, d));
        for (int i = 1; i < 4; i++) {
            click(grid.getAdapter().getView(i, null, grid));
            assertEquals("暂未开放，敬请期待！", lastToast());
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(grid.getAdapter().getView(0, null, grid));
        assertEquals("rtsp://h/a", shadowOf(app()).getNextStartedActivity().getStringExtra("videoPath"));
        offline(d);
        click(grid.getAdapter().getView(0, null, grid));
        assertEquals(d.getString(R.string.tip_for_no_network), lastToast());
        click(find(d, R.id.scenery_detail_ll_weather));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
