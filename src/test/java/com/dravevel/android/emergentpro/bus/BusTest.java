package com.dravevel.android.emergentpro.bus;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusTest extends AppTestBase {

    private BusListActivity open() {
        tapText(enterApp(), "公共交通工具");
        return next(BusListActivity.class);
    }

    private static List<String> plates(BusListActivity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.bus_pull_refresh_list)).getRefreshableView();
        ListAdapter ad = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            out.add("" + ((Map<?, ?>) ad.getItem(i)).get("busnum"));
        }
        return out;
    }

    private void scrollToEnd(BusListActivity a) {
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.bus_pull_refresh_list);
        ListView lv = p.getRefreshableView();
        p.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
        p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** 按车牌搜索（回车）后点开它的轨迹 */
    private BusLocusMapActivity track(BusListActivity a, String plate) {
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.include_actv_search);
        type(search, plate);
        enter(search);
        assertEquals(1, plates(a).size());
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.bus_pull_refresh_list)).getRefreshableView();
        lv.performItemClick(null, 1, 1);
        return next(BusLocusMapActivity.class);
    }

    /** 后台给这辆车的全部轨迹点（经度） */
    private static List<String> trackXs(String plate) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(settings.getProperty("rootRUL")
                + "/rest/appthree?format=json&method=busLocus&pageSize=1000&busnum=" + URLEncoder.encode(plate, "UTF-8")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("pageNo=1&name=".getBytes("UTF-8"));
        JSONArray rows = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("rows");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            out.add("" + rows.getJSONObject(i).get("coordinate_x"));
        }
        return out;
    }

    private static ListView rows(BusLocusMapActivity m) {
        return (ListView) m.findViewById(R.id.bus_locus_list);
    }

    private static BusLocusModel row(BusLocusMapActivity m, int i) {
        return (BusLocusModel) rows(m).getAdapter().getItem(i);
    }

    private static String popTime(BusLocusMapActivity m) {
        return ((TextView) ((MapView) m.findViewById(R.id.bus_mapview)).getChildAt(0).findViewById(R.id.tv_pop_time)).getText().toString();
    }

    /** 点地图上第 i 个标记 */
    private void tapMarker(MapView mv, BusOverlayItem markers, int i) {
        Point p = mv.getProjection().toPixels(markers.geoList.get(i).getPoint(), null);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
        settle();
    }

    @Test
    public void busListTrackAndMap() throws Exception {
        BusListActivity a = open();
        assertEquals("运行中的旅游大巴", ((TextView) a.findViewById(R.id.tv_title_total_bus)).getText().toString());
        assertEquals("25", ((TextView) a.findViewById(R.id.bus_tv_total)).getText().toString());
        assertEquals(20, plates(a).size());
        idleFor(1000);
        assertTrue(((TextView) a.findViewById(R.id.include_tv_time)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((SeekBar) a.findViewById(R.id.include_sb_progress)).getProgress() > 0);

        // 车牌搜索：输入只给历史，回车才查
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.include_actv_search);
        type(search, "川U");
        assertEquals(20, plates(a).size());
        enter(search);
        assertEquals(5, plates(a).size());
        for (String p : plates(a)) {
            assertTrue(p, p.startsWith("川U"));
        }
        click(a.findViewById(R.id.include_ib_clear));
        assertEquals(20, plates(a).size());

        // 轨迹：整条线 + 10 个抽样点，最新的点在焦点上，城市逐个查出
        BusLocusMapActivity m = track(a, "川AG7428");
        MapView mv = (MapView) m.findViewById(R.id.bus_mapview);
        assertTrue(mv.getOverlays().get(0) instanceof DrivingOverlay);
        final int[] lines = {0};
        mv.getOverlays().get(0).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                lines[0]++;
            }
        }, mv, false);
        assertEquals(1, lines[0]);
        BusOverlayItem markers = (BusOverlayItem) mv.getOverlays().get(1);
        assertEquals(10, markers.size());
        assertEquals(10, rows(m).getAdapter().getCount());
        assertTrue(row(m, 9).isChecked);
        assertEquals(row(m, 9).time, popTime(m));
        for (int i = 0; i < 10; i++) {
            assertEquals("成都市", row(m, i).city);
        }
        // 点列表行、点标记都移动焦点
        rows(m).performItemClick(null, 2, 2);
        assertTrue(row(m, 2).isChecked);
        assertFalse(row(m, 9).isChecked);
        assertEquals(row(m, 2).time, popTime(m));
        tapMarker(mv, markers, 9);
        assertTrue(row(m, 9).isChecked);
        assertEquals(row(m, 9).time, popTime(m));

        // 地图按钮：大巴模式的地图
        click(a.findViewById(R.id.z_main_btn_top_menu));
        MapActivity map = next(MapActivity.class);
        assertEquals("map_data_type_bus", map.getIntent().getStringExtra("map_data_type"));
        assertEquals(View.GONE, map.findViewById(R.id.top_rg).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.ll_bottm_filter).getVisibility());
        assertNotNull(findText(map.getWindow().getDecorView(), "川AG7428"));
    }

    @Test
    public void sampledPointsPagingAndNoTrack() throws Exception {
        BusListActivity a = open();
        // 26 辆：20 + 6，之后不再请求
        scrollToEnd(a);
        assertEquals(26, plates(a).size());
        scrollToEnd(a);
        assertEquals(26, plates(a).size());
        assertEquals("数据加载完毕", lastToast());

        // 14 个点：步长 14/10=1，取 0..8 再加最后一个
        List<String> xs = trackXs("川AC6458");
        assertEquals(14, xs.size());
        BusLocusMapActivity m = track(a, "川AC6458");
        int[] expect = {0, 1, 2, 3, 4, 5, 6, 7, 8, 13};
        for (int i = 0; i < 10; i++) {
            assertEquals(xs.get(expect[i]), row(m, i).x);
        }
        // 25 个点：步长 2，取 0,2,..,16 再加 24
        xs = trackXs("川AG7428");
        m = track(a, "川AG7428");
        for (int i = 0; i < 10; i++) {
            assertEquals(xs.get(i < 9 ? 2 * i : 24), row(m, i).x);
        }

        // 没有轨迹的车：提示并关闭
        m = track(a, "川U05658");
        assertEquals("该大巴暂无轨迹信息", lastToast());
        assertTrue(m.isFinishing());
    }
}
