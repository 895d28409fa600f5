package com.dravevel.android.emergentpro.bus;

import static com.dravevel.android.emergentpro.tourteam.TourTeamTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.dao.BusLocusModel;
import com.dravevel.android.emergentpro.map.BusLocusMapActivity;
import com.dravevel.android.emergentpro.map.BusOverlayItem;
import com.dravevel.android.emergentpro.map.DrivingOverlay;
import com.dravevel.android.emergentpro.map.MapActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tianditu.android.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class BusTest extends AppTestBase {

    private BusListActivity open() {
        tapText(enterApp(), "公共交通工具");
        return next(BusListActivity.class);
    }

    private int buses(BusListActivity a) {
        return rows(find(a, R.id.bus_pull_refresh_list), "busnum").size();
    }

    /** 按车牌搜索（回车）后点开它的轨迹 */
    private BusLocusMapActivity track(BusListActivity a, String plate) {
        AutoCompleteTextView search = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        type(search, plate);
        enter(search);
        ((PullToRefreshListView) find(a, R.id.bus_pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 1);
        return next(BusLocusMapActivity.class);
    }

    /** 后台给这辆车的全部轨迹点 */
    private static JSONArray track(String plate) throws Exception {
        URLConnection c = new URL(settings.getProperty("rootRUL") + "/rest/appthree?format=json&method=busLocus&busnum="
                + URLEncoder.encode(plate, "UTF-8") + "&pageSize=1000").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("pageNo=1".getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("rows");
    }

    private static BusLocusModel row(BusLocusMapActivity m, int i) {
        return (BusLocusModel) ((ListView) m.findViewById(R.id.bus_locus_list)).getItemAtPosition(i);
    }

    private static String popTime(MapView mv) {
        return text(mv.getChildAt(0).findViewById(R.id.tv_pop_time));
    }

    @Test
    public void busListTrackAndMap() {
        BusListActivity a = open();
        assertEquals("运行中的旅游大巴", text(find(a, R.id.tv_title_total_bus)));
        assertEquals("25", text(find(a, R.id.bus_tv_total)));
        assertEquals(20, buses(a));
        idleFor(1000);
        assertTrue(text(find(a, R.id.include_tv_time)).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((SeekBar) find(a, R.id.include_sb_progress)).getProgress() > 0);
        // 车牌搜索：输入只给历史，回车才查；清除后恢复全部
        AutoCompleteTextView search = (AutoCompleteTextView) find(a, R.id.include_actv_search);
        type(search, "川U");
        assertEquals(20, buses(a));
        enter(search);
        assertEquals(5, buses(a));
        click(find(a, R.id.include_ib_clear));
        assertEquals(20, buses(a));

        // 轨迹：整条线 + 10 个抽样点，最新的点在焦点上，城市逐个查出
        BusLocusMapActivity m = track(a, "川AG7428");
        MapView mv = (MapView) m.findViewById(R.id.bus_mapview);
        final int[] lines = {0};
        mv.getOverlays().get(0).draw(new Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                lines[0]++;
            }
        }, mv, false);
        assertEquals(1, lines[0]);
        BusOverlayItem markers = (BusOverlayItem) mv.getOverlays().get(1);
        assertEquals(10, markers.size());
        assertTrue(row(m, 9).isChecked);
        assertEquals(row(m, 9).time, popTime(mv));
        for (int i = 0; i < 10; i++) {
            assertEquals("成都市", row(m, i).city);
        }
        // 点列表行、点标记都移动焦点
        ((ListView) m.findViewById(R.id.bus_locus_list)).performItemClick(null, 2, 2);
        assertTrue(row(m, 2).isChecked && !row(m, 9).isChecked);
        assertEquals(row(m, 2).time, popTime(mv));
        Point p = mv.getProjection().toPixels(markers.geoList.get(9).getPoint(), null);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
        assertTrue(row(m, 9).isChecked);
        assertEquals(row(m, 9).time, popTime(mv));

        // 地图按钮：大巴模式的地图
        click(find(a, R.id.z_main_btn_top_menu));
        MapActivity map = next(MapActivity.class);
        assertEquals(View.GONE, find(map, R.id.top_rg).getVisibility());
        assertNotNull(findText(map.getWindow().getDecorView(), "川AG7428"));
    }

    @Test
    public void sampledPointsPagingAndNoTrack() throws Exception {
        BusListActivity a = open();
        // 26 辆：20 + 6，不足整页后不再请求（请求过了末页会提示“数据加载完毕！”）
        scrollToEnd(find(a, R.id.bus_pull_refresh_list));
        settle();
        assertEquals(26, buses(a));
        scrollToEnd(find(a, R.id.bus_pull_refresh_list));
        settle();
        assertEquals("数据加载完毕", lastToast());

        // 抽样：步长 = 点数/10，取 9 个再加最后一个；14 点取 0..8,13，25 点取 0,2..16,24
        String[] plates = {"川AC6458", "川AG7428"};
        int[][] picks = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 13}, {0, 2, 4, 6, 8, 10, 12, 14, 16, 24}};
        for (int k = 0; k < 2; k++) {
            JSONArray all = track(plates[k]);
            assertEquals(picks[k][9] + 1, all.length());
            BusLocusMapActivity m = track(a, plates[k]);
            for (int i = 0; i < 10; i++) {
                assertEquals("" + all.getJSONObject(picks[k][i]).get("coordinate_x"), row(m, i).x);
            }
        }

        // 没有轨迹的车：提示并关闭
        BusLocusMapActivity m = track(a, "川U05658");
        assertEquals("该大巴暂无轨迹信息", lastToast());
        assertTrue(m.isFinishing());
    }
}
