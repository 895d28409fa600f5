package com.dravevel.android.emergentpro.vedio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.scenery.ResourceListTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z.com.basic.SpFile;
import z.ui.extend.BExpandableListView;

public class VedioListTest extends AppTestBase {

    private VedioListActivity open() {
        tapText(enterApp(), "实时视频");
        return next(VedioListActivity.class);
    }

    private BExpandableListView list(Activity a) {
        return (BExpandableListView) find(a, R.id.vediolist_pull_refresh_exlist);
    }

    /** 各组（景区）名 */
    private List<String> groups(Activity a) {
        ExpandableListAdapter ad = list(a).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getGroupCount(); i++) {
            out.add("" + ((Map<?, ?>) ad.getGroup(i)).get("name"));
        }
        return out;
    }

    /** 后台对同样请求的回答 */
    private static JSONObject monitors(String region, String level, String name, int pageNo) throws Exception {
        return ResourceListTest.ask("monitors", "", "regionid=" + region + "&slevel=" + URLEncoder.encode(level, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&resourcecode=&pageNo=" + pageNo);
    }

    private static List<String> groups(JSONObject page) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray rows = page.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.getJSONObject(i).getString("name"));
        }
        return out;
    }

    /** 第 g 组第 e 个监控的格子 */
    private static TextView camera(BExpandableListView lv, ExpandableListAdapter ad, int g, int e) {
        View row = ad.getChildView(g, e / 2, false, null, lv);
        return (TextView) row.findViewById(e % 2 == 0 ? R.id.itv_child_vedio_one : R.id.itv_child_vedio_two);
    }

    private void pick(Activity a, int filter, String label) {
        click(find(a, filter));
        View dialog = lastDialog().getWindow().getDecorView();
        click(findText(dialog, label));
        click(findText(dialog, "确定"));
    }

    private void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        settle();
    }

    @Test
    public void cameraListJob() throws Exception {
        VedioListActivity a = open();
        JSONObject page1 = monitors("", "", "", 1);
        assertEquals(groups(page1), groups(a));
        BExpandableListView lv = list(a);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            assertTrue(lv.isGroupExpanded(g));
        }
        int sum = 0;
        JSONArray cities = new JSONArray(SpFile.getString("vedioCity"));
        for (int i = 0; i < cities.length(); i++) {
            sum += cities.getJSONObject(i).getInt("total");
        }
        assertEquals(settings.getProperty("cityName") + "（" + sum + "个）", ((TextView) find(a, R.id.choose_tv_city_name)).getText().toString());

        // 有播放地址的打开播放器，没有的提示
        boolean played = false, closed = false;
        for (int g = 0; g < ad.getGroupCount(); g++) {
            String[] cams = ("" + ((Map<?, ?>) ad.getGroup(g)).get("mname")).split("&");
            for (int e = 0; e < cams.length; e++) {
                String[] f = cams[e].split(",");
                TextView cam = camera(lv, ad, g, e);
                assertEquals(f[0], cam.getText().toString());
                boolean open = f.length >= 6 && !f[5].isEmpty() && !"无".equals(f[5]);
                if (open && !played) {
                    click(cam);
                    VitamioVideoPlayer p = next(VitamioVideoPlayer.class);
                    VideoView vv = findInstance(p.getWindow().getDecorView(), VideoView.class);
                    assertEquals(f[5], shadowOf(vv).getVideoURIString());
                    shadowOf(vv).getOnErrorListener().onError(null, 1, 0);
                    assertEquals("视频播放失败", lastToast());
                    tapText(p, "返回");
                    assertTrue(p.isFinishing());
                    played = true;
                } else if (!open && !closed) {
                    click(cam);
                    assertEquals("暂未开放，敬请期待！", lastToast());
                    closed = true;
                }
            }
        }
        assertTrue(played && closed);
    }

    @Test
    public void filtersPagingRefreshAndSearch() throws Exception {
        VedioListActivity a = open();
        List<String> all = groups(monitors("", "", "", 1));
        BExpandableListView lv = list(a);
        drag(lv, 600);// 下拉刷新
        assertEquals(all, groups(a));
        all.addAll(groups(monitors("", "", "", 2)));
        click(lv.getAdapter().getView(lv.getCount() - 1, null, lv));// 底部“加载更多”
        assertEquals(all, groups(a));

        // 选地区、等级后从第 1 页重新加载
        JSONObject city = new JSONArray(SpFile.getString("vedioCity")).getJSONObject(0);
        String region = city.getString("region");
        pick(a, R.id.choose_ll_city, city.getString("name") + "（" + city.getString("total") + "个）");
        assertEquals(groups(monitors(region, "", "", 1)), groups(a));
        pick(a, R.id.choose_ll_level, "AAAAA级");
        assertEquals("AAAAA级", ((TextView) find(a, R.id.choose_tv_level_name)).getText().toString());
        assertEquals(groups(monitors(region, "AAAAA级", "", 1)), groups(a));

        // 输入即搜索全部地区和等级
        AutoCompleteTextView box = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        String key = all.get(all.size() - 1).substring(0, 1);
        type(box, key);
        assertEquals(groups(monitors("", "", key, 1)), groups(a));
        click(find(a, R.id.include_ib_clear));
        enter(box);
        assertEquals("请输入搜索内容", lastToast());
    }

    @Test
    public void adapterRowsAndPlayAddresses() {
        VedioListActivity a = open();
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (String mname : new String[]{"A&B&C", "A&B&C&D"}) {
            HashMap<String, Object> m = new HashMap<>();
            m.put("name", mname);
            m.put("mname", mname);
            rows.add(m);
        }
        VedioExAdapter ad = new VedioExAdapter(a, rows);
        BExpandableListView lv = list(a);
        // 每行两个：3 个时第 2 行只有 C（右格占位 "-"），4 个时第 2 行 C、D；多出的行隐藏 ""
        String[][][] want = {{{"A", "B"}, {"C", "-"}, {"", ""}}, {{"A", "B"}, {"C", "D"}, {"", ""}, {"", ""}}};
        for (int g = 0; g < 2; g++) {
            assertEquals(want[g].length, ad.getChildrenCount(g));
            for (int r = 0; r < want[g].length; r++) {
                for (int s = 0; s < 2; s++) {
                    TextView cam = camera(lv, ad, g, r * 2 + s);
                    String w = want[g][r][s];
                    assertEquals(w.isEmpty() ? View.GONE : "-".equals(w) ? View.INVISIBLE : View.VISIBLE, cam.getVisibility());
                    if (!w.isEmpty() && !"-".equals(w)) {
                        assertEquals(w, cam.getText().toString());
                    }
                }
            }
        }

        // 播放地址是第 6 个字段：无、空、缺少都提示
        rows.get(0).put("mname", "甲,u,,1,a,无&乙,u,,1,a,&丙&丁,u,,1,a,rtsp://127.0.0.1/d");
        for (int e = 0; e < 3; e++) {
            click(camera(lv, ad, 0, e));
            assertEquals("暂未开放，敬请期待！", lastToast());
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(camera(lv, ad, 0, 3));
        assertEquals("rtsp://127.0.0.1/d", shadowOf(app()).getNextStartedActivity().getStringExtra("videoPath"));
        ResourceListTest.offline(a);
        click(camera(lv, ad, 0, 3));
        assertEquals(a.getString(R.string.tip_for_no_network), lastToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
