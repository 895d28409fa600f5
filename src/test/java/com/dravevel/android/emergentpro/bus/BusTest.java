/*
 * Tests the bus list and a bus's track map against the stub backend: search, paging, the sampled
 * track with its markers and list rows, moving the focus, opening the full map, and stopping work
 * once the list is closed. The helpers chain: open enters the app and taps the bus tile, and track
 * searches a plate and opens the first result's track. Expected counts come from the stub's data,
 * such as 25 buses and a 25-point track.
 */
package com.dravevel.android.emergentpro.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.view.MotionEvent;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.dao.BusLocusModel;
import com.dravevel.android.emergentpro.map.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tianditu.android.maps.MapView;

import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.*;

public class BusTest extends AppTestBase {

    private BusListActivity open() {
        tapText(enterApp(), "公共交通工具");
        return next(BusListActivity.class);
    }

    private int buses(BusListActivity a) {
        // Counts the list rows that carry a busnum value.
        return rows(find(a, R.id.bus_pull_refresh_list), "busnum").size();
    }

    private BusLocusMapActivity track(BusListActivity a, String plate) {
        type((EditText) find(a, R.id.include_actv_search), plate);
        enter(find(a, R.id.include_actv_search));
        ((PullToRefreshListView) find(a, R.id.bus_pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 1);
        return next(BusLocusMapActivity.class);
    }

    private static BusLocusModel row(BusLocusMapActivity m, int i) {
        return (BusLocusModel) ((ListView) m.findViewById(R.id.bus_locus_list)).getItemAtPosition(i);
    }

    /** 只有第 i 行选中，气泡显示它的时间 */
    private static void focused(BusLocusMapActivity m, int i) {
        // Exactly one of the ten sampled rows must be checked.
        for (int j = 0; j < 10; j++) {
            assertEquals(i == j, row(m, j).isChecked);
        }
        assertEquals(row(m, i).time, text(m.findViewById(R.id.tv_pop_time)));
    }

    @Test
    public void busListTrackAndMap() throws Exception {
        BusListActivity a = open();
        // The total shows all 25 buses, while only the first page of 20 is loaded.
        assertEquals("25", text(find(a, R.id.bus_tv_total)));
        assertEquals(20, buses(a));
        type((EditText) find(a, R.id.include_actv_search), "川U");
        enter(find(a, R.id.include_actv_search));
        // Searching the plate prefix narrows the list to the 5 matching buses.
        assertEquals(5, buses(a));

        // 25 个点全画成线；抽样步长 25/10=2：0,2..16 再加最后一个 24
        BusLocusMapActivity m = track(a, "川AG7428");
        MapView mv = (MapView) m.findViewById(R.id.bus_mapview);
        final int[] lines = {0};
        // A Canvas subclass counts drawPath calls; one call means all points are joined into a
        // single path rather than drawn in pieces.
        mv.getOverlays().get(0).draw(new Canvas() {
            public void drawPath(Path path, Paint paint) {
                lines[0]++;
            }
        }, mv, false);
        assertEquals(1, lines[0]);
        // The same track is fetched straight from the stub with a POST and a large page size, so
        // every point is available to compare with the sample.
        URLConnection c = new URL(settings.getProperty("rootRUL") + "/rest/appthree?format=json&method=busLocus&busnum=%E5%B7%9DAG7428&pageSize=1000")
                .openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("pageNo=1".getBytes());
        JSONArray all = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("rows");
        assertEquals(25, all.length());
        BusOverlayItem markers = (BusOverlayItem) mv.getOverlays().get(1);
        assertEquals(10, markers.size());
        for (int i = 0; i < 10; i++) {
            // Row i must hold raw point 2*i for i below 9, and row 9 holds the last point, 24; for
            // example, row 4 shows point 8.
            assertEquals("" + all.getJSONObject(i < 9 ? 2 * i : 24).get("coordinate_x"), row(m, i).x);
            assertEquals("成都市", row(m, i).city);
        }
        // 最新的点在焦点上；点列表行、点标记都移动焦点
        focused(m, 9);
        ((ListView) m.findViewById(R.id.bus_locus_list)).performItemClick(null, 2, 2);
        focused(m, 2);
        // Marker 9's geo point is turned into screen pixels, and the tap lands 3 px above it.
        Point p = mv.getProjection().toPixels(markers.geoList.get(9).getPoint(), null);
        mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
        focused(m, 9);

        // The map button on the bus list opens MapActivity with its top radio group hidden and the
        // searched bus shown.
        click(find(a, R.id.z_main_btn_top_menu));
        MapActivity map = next(MapActivity.class);
        assertFalse(find(map, R.id.top_rg).isShown());
        assertNotNull(findText(map.getWindow().getDecorView(), "川AG7428"));
    }

    @Test
    public void pagingStopsAndBusWithoutTrack() {
        BusListActivity a = open();
        // 20 + 6，不足整页就不再请求（否则提示“数据加载完毕！”）
        scrollToEnd(find(a, R.id.bus_pull_refresh_list));
        settle();
        // The scroll loads the second page of 6, giving 26 rows.
        assertEquals(26, buses(a));
        scrollToEnd(find(a, R.id.bus_pull_refresh_list));
        settle();
        // A short page ends paging, so the next scroll only gives the toast.
        assertEquals("数据加载完毕", lastToast());

        // 丢了定位的点（坐标为空）不进抽样：行、标记、城市一一对应，最新的点在焦点上
        BusLocusMapActivity lost = track(a, "川AC6458");
        // Even with points lacking coordinates, ten markers are made, all from points with
        // coordinates.
        assertEquals(10, ((BusOverlayItem) ((MapView) lost.findViewById(R.id.bus_mapview)).getOverlays().get(1)).size());
        for (int i = 0; i < 10; i++) {
            assertNotEquals("", row(lost, i).x);
        }
        focused(lost, 9);
        // The popup's city belongs to the focused row, so rows and markers stay aligned.
        assertEquals(row(lost, 9).city, text(lost.findViewById(R.id.tv_pop_city)));

        BusLocusMapActivity m = track(a, "川U05658");
        // A bus with no track points closes its map screen after the toast.
        assertEquals("该大巴暂无轨迹信息", lastToast());
        assertTrue(m.isFinishing());
    }

    @Test
    public void noDataTipMapButtonAndLeaving() {
        tapText(enterApp(), "公共交通工具");
        // The activity is built through a controller so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<BusListActivity> c = Robolectric.buildActivity(BusListActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        settle();
        BusListActivity a = c.get();
        EditText box = (EditText) find(a, R.id.include_actv_search);
        // 没有这辆车时点提示：清空搜索，全部只加载一次
        type(box, "川Z");
        enter(box);
        ListView lv = ((PullToRefreshListView) find(a, R.id.bus_pull_refresh_list)).getRefreshableView();
        // Row counts agree after clearing, which means the adapter was told that its data changed.
        assertEquals(lv.getAdapter().getCount(), lv.getCount()); // 清空的行已告知列表
        click(find(a, R.id.ll_tip_no_data));
        assertEquals("", box.getText().toString());
        // Tapping the no-data tip clears the search and loads the first page of 20 again.
        assertEquals(20, buses(a));
        // 打开地图不清除搜索
        type(box, "川U");
        enter(box);
        click(find(a, R.id.z_main_btn_top_menu));
        // Opening the map leaves the search text and the filtered rows in place.
        assertEquals("川U", box.getText().toString());
        assertEquals(5, buses(a));
        // 离开（关闭）后时钟不再走
        SeekBar clock = (SeekBar) find(a, R.id.include_sb_progress);
        a.finish();
        c.pause().stop().destroy();
        // The SeekBar acts as the list's clock; after destroy, 3000 ms of idle time must not move
        // it.
        int progress = clock.getProgress();
        idleFor(3000);
        assertEquals(progress, clock.getProgress());
    }
}
