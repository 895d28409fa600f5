/*
 * Tests the camera list, an expandable list whose groups are scenic spots and whose child rows
 * hold two cameras each. Group names are compared with monitor pages fetched directly by
 * monitors(). open() sets a and lv, and it must run before the other helpers that use them. The
 * tests cover full expansion, cell visibility for odd counts, playback, unopened and offline
 * cameras, pull-to-refresh, load-more, overlapping searches, filters and the empty-search prompt.
 */
package com.dravevel.android.emergentpro.vedio;

import static java.nio.charset.StandardCharsets.UTF_8;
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

    private List<String> groups() {
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getGroupCount(); i++) out.add("" + ((Map<?, ?>) ad.getGroup(i)).get("name"));
        return out;
    }

    private static List<String> monitors(String region, String level, String name, int no) throws Exception {
        return names(ask("monitors&regionid=" + region + "&slevel=" + URLEncoder.encode(level, UTF_8)
                + "&name=" + URLEncoder.encode(name, UTF_8) + "&pageNo=" + no));
    }

    /**
     * Maps a flat camera index e to child row e/2, taking the left cell for even e and the right
     * cell for odd e; for example, e=3 is the right cell of row 1.
     */
    private TextView camera(ExpandableListAdapter ad, int g, int e) {
        View row = ad.getChildView(g, e / 2, false, null, lv);
        return (TextView) row.findViewById(e % 2 == 0 ? R.id.itv_child_vedio_one : R.id.itv_child_vedio_two);
    }

    private void pick(int filter, String label) {
        click(find(a, filter));
        tapText(a, label);
        tapText(a, "确定");
    }

    @Test
    public void cameraList() throws Exception {
        open();
        assertEquals(monitors("", "", "", 1), groups());
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        // 全部展开；一行两个：单数时末行右格占位，多出的行隐藏
        for (int g = 0; g < ad.getGroupCount(); g++) {
            assertTrue(lv.isGroupExpanded(g));
            String[] cams = ("" + ((Map<?, ?>) ad.getGroup(g)).get("mname")).split("&");
            int n = cams.length;
            assertEquals(n, ad.getChildrenCount(g));
            // e runs to 2n, so rows beyond the real cameras are built too. For example, n=3 gives
            // e 0 to 2 visible, 3 invisible as the spare right cell, and 4 to 5 gone.
            for (int e = 0; e < 2 * n; e++) {
                TextView cam = camera(ad, g, e);
                assertEquals(e < n ? View.VISIBLE : e == n && n % 2 == 1 ? View.INVISIBLE : View.GONE, cam.getVisibility());
                assertEquals(e < n ? cams[e].split(",")[0] : "", cam.getText().toString());
            }
        }
        // 第 6 个字段是播放地址；无、缺少时提示；断网时只提示
        String[] f = ("" + ((Map<?, ?>) ad.getGroup(0)).get("mname")).split("&")[0].split(",");
        click(camera(ad, 0, 0));
        VitamioVideoPlayer p = next(VitamioVideoPlayer.class);
        // Field 5 of the first camera must be the URI handed to the player's VideoView.
        assertEquals(f[5], shadowOf(findInstance(p.getWindow().getDecorView(), VideoView.class)).getVideoURIString());
        assertTrue(("" + ((Map<?, ?>) ad.getGroup(1)).get("mname")).split("&")[1].endsWith(",无"));
        click(camera(ad, 1, 1));
        assertEquals("暂未开放，敬请期待！", lastToast());
        ((Map<String, Object>) ad.getGroup(2)).put("mname", "乙,u,,1,a,");
        click(camera(ad, 2, 0));
        assertEquals("暂未开放，敬请期待！", lastToast());
        // The network check comes first: camera 0 has a valid path, yet only the no-network tip
        // appears and nothing starts.
        offline(a);
        click(camera(ad, 0, 0));
        assertEquals(a.getString(R.string.tip_for_no_network), lastToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        ((Map<String, Object>) ad.getGroup(2)).put("mname", "");// 没有摄像头的组：行内两格都隐藏
        assertEquals(View.GONE, camera(ad, 2, 0).getVisibility());
        assertEquals(View.GONE, camera(ad, 2, 1).getVisibility());
    }

    @Test
    public void refreshPagingFiltersAndSearch() throws Exception {
        open();
        List<String> all = monitors("", "", "", 1);
        long t = 0;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A down at y 10, then a move and an up at y 600, each 50 ms apart, drag the list far
            // enough to trigger pull-to-refresh; action 0 is ACTION_DOWN.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 10, action == 0 ? 10 : 600, 0));// 下拉刷新
        }
        settle();
        assertEquals(all, groups());
        all.addAll(monitors("", "", "", 2));
        // The last adapter row is the load-more footer, and clicking it appends page 2 to the
        // groups.
        click(lv.getAdapter().getView(lv.getCount() - 1, null, lv));// 底部“加载更多”
        assertEquals(all, groups());

        // 整页之后输入名称：从第 1 页查，只列该景区
        AutoCompleteTextView box = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        type(box, "青城");
        assertEquals(Arrays.asList("青城山景区"), groups());
        // 删空后马上再输入：两个回复各按所请求的页处理
        box.setText("");
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(th -> "AsynPost".equals(th.getName()))) Thread.sleep(5);
        type(box, "青城");
        assertEquals(Arrays.asList("青城山景区"), groups());
        click(find(a, R.id.include_ib_clear));

        // 选地区、等级后从第 1 页重新加载
        JSONObject city = new JSONArray(SpFile.getString("vedioCity")).getJSONObject(0);
        String region = city.getString("region");
        // Picker labels show the city name with its camera total in full-width brackets, so the
        // label is built from the cached vedioCity entry.
        pick(R.id.choose_ll_city, city.getString("name") + "（" + city.getString("total") + "个）");
        assertEquals(monitors(region, "", "", 1), groups());
        pick(R.id.choose_ll_level, "AAAAA级");
        assertEquals(monitors(region, "AAAAA级", "", 1), groups());

        // 输入即搜索全部地区和等级；空框回车提示
        String key = all.get(all.size() - 1).substring(0, 1);
        type(box, key);
        assertEquals(monitors("", "", key, 1), groups());
        click(find(a, R.id.include_ib_clear));
        enter(box);
        assertEquals("请输入搜索内容", lastToast());
    }
}
