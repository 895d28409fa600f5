package com.dravevel.android.emergentpro.vedio;

import static com.dravevel.android.emergentpro.scenery.ResourceListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.*;

import z.com.basic.SpFile;
import z.ui.extend.BExpandableListView;

public class VedioListTest extends AppTestBase {
    private VedioListActivity a;
    private BExpandableListView lv;

    private void open() {
        tapText(enterApp(), "实时视频");
        a = next(VedioListActivity.class);
        lv = (BExpandableListView) find(a, R.id.vediolist_pull_refresh_exlist);
    }

    /** 各组（景区）名 */
    private List<String> groups() {
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getGroupCount(); i++) {
            out.add("" + ((Map<?, ?>) ad.getGroup(i)).get("name"));
        }
        return out;
    }

    private static List<String> monitors(String region, String level, String name, int no) throws Exception {
        return names(ask("monitors", "", "regionid=" + region + "&slevel=" + URLEncoder.encode(level, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&pageNo=" + no));
    }

    /** 第 g 组第 e 个监控的格子 */
    private TextView camera(ExpandableListAdapter ad, int g, int e) {
        View row = ad.getChildView(g, e / 2, false, null, lv);
        return (TextView) row.findViewById(e % 2 == 0 ? R.id.itv_child_vedio_one : R.id.itv_child_vedio_two);
    }

    private void pick(int filter, String label) {
        click(find(a, filter));
        View dialog = lastDialog().getWindow().getDecorView();
        click(findText(dialog, label));
        click(findText(dialog, "确定"));
    }

    @Test
    public void cameraList() throws Exception {
        open();
        assertEquals(monitors("", "", "", 1), groups());
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            assertTrue(lv.isGroupExpanded(g));
        }
        // 有播放地址的打开播放器，“无”则提示
        String[] f = ("" + ((Map<?, ?>) ad.getGroup(0)).get("mname")).split("&")[0].split(",");
        assertEquals(f[0], camera(ad, 0, 0).getText().toString());
        click(camera(ad, 0, 0));
        VitamioVideoPlayer p = next(VitamioVideoPlayer.class);
        VideoView vv = findInstance(p.getWindow().getDecorView(), VideoView.class);
        assertEquals(f[5], shadowOf(vv).getVideoURIString());
        shadowOf(vv).getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频播放失败", lastToast());
        tapText(p, "返回");
        assertTrue(p.isFinishing());
        assertTrue(("" + ((Map<?, ?>) ad.getGroup(1)).get("mname")).split("&")[1].endsWith(",无"));
        click(camera(ad, 1, 1));
        assertEquals("暂未开放，敬请期待！", lastToast());
    }

    @Test
    public void refreshPagingFiltersAndSearch() throws Exception {
        open();
        List<String> all = monitors("", "", "", 1);
        long t = 0;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 10, action == 0 ? 10 : 600, 0));// 下拉刷新
        }
        settle();
        assertEquals(all, groups());
        all.addAll(monitors("", "", "", 2));
        click(lv.getAdapter().getView(lv.getCount() - 1, null, lv));// 底部“加载更多”
        assertEquals(all, groups());

        // 选地区、等级后从第 1 页重新加载
        JSONObject city = new JSONArray(SpFile.getString("vedioCity")).getJSONObject(0);
        String region = city.getString("region");
        pick(R.id.choose_ll_city, city.getString("name") + "（" + city.getString("total") + "个）");
        assertEquals(monitors(region, "", "", 1), groups());
        pick(R.id.choose_ll_level, "AAAAA级");
        assertEquals(monitors(region, "AAAAA级", "", 1), groups());

        // 输入即搜索全部地区和等级；空框回车提示
        AutoCompleteTextView box = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        String key = all.get(all.size() - 1).substring(0, 1);
        type(box, key);
        assertEquals(monitors("", "", key, 1), groups());
        click(find(a, R.id.include_ib_clear));
        enter(box);
        assertEquals("请输入搜索内容", lastToast());
    }

    @Test
    public void rowsOfTwoAndPlayAddresses() {
        open();
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (String mname : new String[]{"A&B&C", "A&B&C&D"}) {
            rows.add(new HashMap<>(Collections.singletonMap("mname", mname)));
        }
        VedioExAdapter ad = new VedioExAdapter(a, rows);
        // 一行两个：单数时末行右格占位（--），多出的行隐藏（空）
        String[][] want = {{"A", "B", "C", "--", "", ""}, {"A", "B", "C", "D", "", "", "", ""}};
        for (int g = 0; g < 2; g++) {
            assertEquals(want[g].length / 2, ad.getChildrenCount(g));
            for (int e = 0; e < want[g].length; e++) {
                TextView cam = camera(ad, g, e);
                String w = want[g][e];
                assertEquals(w.isEmpty() ? View.GONE : "--".equals(w) ? View.INVISIBLE : View.VISIBLE, cam.getVisibility());
                assertTrue(w.length() != 1 || cam.getText().toString().equals(w));
            }
        }

        // 播放地址是第 6 个字段：无、空、缺少都提示
        rows.get(0).put("mname", "甲,u,,1,a,无&乙,u,,1,a,&丙&丁,u,,1,a,rtsp://h/d");
        for (int e = 0; e < 3; e++) {
            click(camera(ad, 0, e));
            assertEquals("暂未开放，敬请期待！", lastToast());
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(camera(ad, 0, 3));
        assertEquals("rtsp://h/d", shadowOf(app()).getNextStartedActivity().getStringExtra("videoPath"));
        offline(a);
        click(camera(ad, 0, 3));
        assertEquals(a.getString(R.string.tip_for_no_network), lastToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
