/*
 * Tests the resource list screen, which serves five list types numbered 1 to 5, and the scenic
 * detail page. Each list is opened through the same link handler that the statistics page uses.
 * Its names are compared with pages fetched directly from the backend through page(), so the
 * expectations follow the served data instead of fixed values. The tests also cover paging to the
 * end, search and filter reloads, the reset from the no-data tip, and the detail page's weather,
 * camera grid and defaults for missing fields.
 */
package com.dravevel.android.emergentpro.scenery;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.common.*;
import com.dravevel.android.emergentpro.dao.VedioGvAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.*;
import org.junit.Test;

import java.net.*;
import java.util.*;

import z.com.basic.SpFile;

public class ResourceListTest extends AppTestBase {
    /**
     * Backend method names indexed by list type. Index 0 is unused, so type numbers index
     * directly; for example, type 3 gives sceneryAll.
     */
    private static final String[] METHOD = {"", "hotelAll", "travelAll", "sceneryAll", "leaderAll", "guideAll"};

    private SceneryListActivity open(int type) {// 统计页的链接
        // The level parameter is left empty, so the list opens unfiltered.
        RequestHtmlData.hrefAndBundle(SceneryListActivity.class.getName() + "?type=" + type + "&level=");
        return next(SceneryListActivity.class);
    }

    /**
     * The layout holds two list views; the first one is used while it is shown, otherwise the
     * second.
     */
    private PullToRefreshListView ptr(Activity a) {
        View s = find(a, R.id.resource_pull_refresh_slist);
        return (PullToRefreshListView) (s.isShown() ? s : find(a, R.id.resource_pull_refresh_list));
    }

    private List<String> names(Activity a) {
        return rows(ptr(a), "name");
    }

    private void pick(Activity a, int filter, String label) {
        click(find(a, filter));
        tapText(a, label);
        tapText(a, "确定");
    }

    private static List<String> page(int type, String level, String region, int no, String name) throws Exception {
        // Types 3 and 5 send the level as slevel and the others send it as type. For example,
        // page(1, "", "", 2, "") asks hotelAll&type=&regionid=&pageNo=2&name=.
        return names(ask(METHOD[type] + (type == 3 || type == 5 ? "&slevel=" : "&type=") + URLEncoder.encode(level, UTF_8)
                + "&regionid=" + region + "&pageNo=" + no + "&name=" + URLEncoder.encode(name, UTF_8)));
    }

    @Test
    public void resourceLists() throws Exception {
        enterApp();
        SceneryListActivity a = open(3);
        ListView lv = ptr(a).getRefreshableView();
        // 首页景区里有的打开详情，否则提示
        String details = SpFile.getString("indexScenicInfo");
        // Positions 1 to 20 cover one page of 20 rows; position 0 is skipped.
        for (int i = 1; i <= 20; i++) {
            String code = "" + ((Map<?, ?>) lv.getItemAtPosition(i)).get("resourcecode");
            lv.performItemClick(null, i, 0);
            Intent detail = shadowOf(app()).getNextStartedActivity();
            // A detail screen must start, carrying the code as scenicCode, only when the clicked
            // code appears quoted in the cached index scenic info. Otherwise nothing starts and a
            // toast explains why.
            assertEquals(details.contains("\"" + code + "\"") ? code : null, detail == null ? null : detail.getStringExtra("scenicCode"));
            assertTrue(detail != null || "该景区没有详情信息".equals(lastToast()));
        }
        // 各类型的行；1-3 有地图按钮
        String[] maps = {"", "map_data_type_hotel", "map_data_type_agency", "map_data_type_scenic"};
        // Counting down reaches type 3 after 5 and 4, and reuses the scenic list that is already
        // open.
        for (int type = 5; type > 0; type--) {
            SceneryListActivity l = type == 3 ? a : open(type);
            assertEquals(page(type, "", "", 1, ""), names(l));
            ListView v = ptr(l).getRefreshableView();
            assertNotNull(v.getAdapter().getView(1, null, v));// 行布局
            // Only types 1 to 3 show the map button, and each must pass its own map_data_type; for
            // example, type 2 passes maps[2].
            assertEquals(type <= 3, find(l, R.id.z_main_btn_top_menu).isShown());
            if (type <= 3) {
                click(find(l, R.id.z_main_btn_top_menu));
                assertEquals(maps[type], shadowOf(app()).getNextStartedActivity().getStringExtra("map_data_type"));
            }
        }
    }

    @Test
    public void pagingFiltersSearchAndNoData() throws Exception {
        enterApp();
        SceneryListActivity a = open(3);
        List<String> all = new ArrayList<>();
        // Keeps scrolling while the backend still returns names for the next page. addAll returns
        // false on an empty page, which ends the loop, so all holds every page in order.
        for (int p = 1; all.addAll(page(3, "", "", p, "")); p++) {
            scrollToEnd(ptr(a));
            settle();
        }
        assertEquals(all, names(a));
        assertEquals("数据加载完毕", lastToast());

        // 连续输入只列最后一次搜索的结果；手动删空后清除键隐藏，翻页不再带旧关键字
        AutoCompleteTextView box = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        // Setting the short word and then typing the longer one issues two searches; only the last
        // one's result may remain.
        box.setText("青");
        type(box, "青城");
        assertEquals(page(3, "", "", 1, "青城"), names(a));
        type(box, "");
        assertFalse(find(a, R.id.include_ib_clear).isShown());
        scrollToEnd(ptr(a));
        settle();
        assertEquals(all, names(a));

        // 选地区、等级后从第 1 页重新加载
        JSONObject city = new JSONArray(SpFile.getString("cities")).getJSONObject(0);
        String region = city.getString("region");
        pick(a, R.id.choose_ll_city, city.getString("cityname"));
        assertEquals(page(3, "", region, 1, ""), names(a));
        // The first cached scenic level supplies the slevel value, used both as the picker label
        // and as the query parameter.
        String level = new JSONArray(SpFile.getString(Constant.FILTER4SCENERY)).getJSONObject(0).getString("slevel");
        pick(a, R.id.choose_ll_level, level);
        assertEquals(page(3, level, region, 1, ""), names(a));

        // 输入即搜索，记入下拉历史；回车再搜
        String key = all.get(0).substring(0, 1);
        type(box, key);
        List<String> found = page(3, level, region, 1, key);
        assertEquals(found, names(a));
        assertEquals(key, box.getAdapter().getItem(0));
        enter(box);
        assertEquals(found, names(a));

        // 换筛选后没有结果：列表随之清空
        pick(a, R.id.choose_ll_city, "阿坝州");
        pick(a, R.id.choose_ll_level, "AA");
        // This city and level pair is expected to match nothing, so the earlier rows must be
        // cleared rather than kept.
        assertEquals(Collections.emptyList(), names(a));

        // 无数据时点提示：清除筛选，从第 1 页重新加载
        type(box, "没有这个景区");
        click(find(a, R.id.ll_tip_no_data));
        assertEquals("", box.getText().toString());
        // The city label falls back to the configured city name, and only the first 20 names
        // return because paging restarted at page 1.
        assertEquals(settings.getProperty("cityName"), text(a, R.id.choose_tv_city_name));
        assertEquals(all.subList(0, 20), names(a));
    }

    @Test
    public void scenicDetail() throws Exception {
        // Opens the detail page from the first image of the home banner; its scenic code drives
        // the backend queries below.
        click(findInstance(find(enterApp(), R.id.index_top_images), ImageView.class));
        SceneryDetailActivity d = next(SceneryDetailActivity.class);
        String q = "resourcecode=" + d.getIntent().getStringExtra("scenicCode");
        // The detail record is fetched with the same resourcecode, so each text can be compared
        // field by field.
        JSONObject s = ask("sceneryDetail&" + q).getJSONObject(0);
        String[] keys = {"name", "cityname", "wt", "real", "maxpeople", "allpeople"};
        int[] ids = {R.id.z_main_tv_top_title, R.id.z_main_btn_top_menu, R.id.scenery_detail_tv_weather_desc,
                R.id.scenery_detail_tv_current_persons, R.id.scenery_detail_tv_max_visitor, R.id.scenery_detail_tv_grand_visitor};
        for (int i = 0; i < ids.length; i++) {
            // Keys and view ids are paired by index, and each value is expected with the 人 unit
            // removed.
            assertEquals(s.getString(keys[i]).replace("人", ""), text(d, ids[i]));
        }
        // The weather line is t2, a tilde, t1 and ℃, then three spaces and the wind text; for
        // example, t2 10 and t1 18 give 10~18℃ followed by the wind.
        assertEquals(s.get("t2") + "~" + s.get("t1") + "℃   " + s.get("wind"), text(d, R.id.scenery_detail_tv_weather_temprature));
        assertNotNull(findInstance(find(d, R.id.scenery_detail_images), ImageView.class));

        // mname lists cameras separated by &, with comma-separated fields per camera; field 0 is
        // the label shown in the grid and field 5 is the path passed to the player.
        String[] cams = ask("monitors&" + q).getJSONObject(0).getString("mname").split("&");
        assertEquals("监控视频（" + cams.length + "）", text(d, R.id.scenery_detail_tv_vedio_total));
        GridView grid = (GridView) find(d, R.id.scenic_detail_mgv);
        TextView cam = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals(cams[0].split(",")[0], cam.getText().toString());
        click(cam);
        assertEquals(cams[0].split(",")[5], shadowOf(app()).getNextStartedActivity().getStringExtra("videoPath"));

        click(find(d, R.id.scenery_detail_ll_weather));
        Intent w = shadowOf(app()).getNextStartedActivity();
        assertEquals(q, "resourcecode=" + w.getStringExtra("resourceCode"));
        assertEquals(s.get("name"), w.getStringExtra("scenryName"));
        click(find(d, R.id.scenery_detail_ib_href));
        // q.substring(13) removes the 13-character resourcecode= prefix, leaving only the code,
        // and the scenic name is URI-encoded after it.
        assertEquals(Constant.HTMLREALNUMURL + q.substring(13) + "&sceneryName=" + Uri.encode(s.getString("name")),
                shadowOf(app()).getNextStartedActivity().getStringExtra("htmlUrl"));

        // 缺字段时的默认值
        d.setBaseInfo("{name:'',cityname:'',regionid:'1',wt:'',wind:'',t1:'',t2:'',real:'',maxpeople:'',allpeople:'',urlphoto:''}");
        assertEquals("未知", text(d, R.id.z_main_tv_top_title));
        // An empty cityname falls back to the configured searchCity, and empty t1, t2 and wind
        // become 0, 0 and 未知风向.
        assertEquals(settings.getProperty("searchCity"), text(d, R.id.z_main_btn_top_menu));
        assertEquals("0~0℃   未知风向", text(d, R.id.scenery_detail_tv_weather_temprature));
        d.setBaseInfo("{name:'甲',regionid:'1',wt:'晴'}");// 缺的字段用默认值，其余照填
        assertEquals("甲", text(d, R.id.z_main_tv_top_title));
        assertEquals("晴", text(d, R.id.scenery_detail_tv_weather_desc));

        // Two fake cameras, one with 无 as its path field and one with an empty path; clicking
        // either must show a toast and start no player.
        grid.setAdapter(new VedioGvAdapter(new String[]{"甲,u,,1,a,无", "乙,u,,1,a,"}, d));
        // Iterations 0 and 1 click each fake camera while online. Iteration 2 goes offline first
        // and clicks camera 0 again, and the no-network tip must be shown.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                offline(d);
            }
            click(grid.getAdapter().getView(i % 2, null, grid));
            assertEquals(i < 2 ? "暂未开放，敬请期待！" : d.getString(R.string.tip_for_no_network), lastToast());
        }
        // None of the three clicks may have started an activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
