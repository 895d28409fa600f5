/*
 * Drives the electronic map screen: category tabs, region and level filters, search, and the link
 * between map markers and the card pager. markers() takes the first overlay of the map view as the
 * marker set, and cards() takes the view pager. shown() asserts that the marker count and the card
 * count agree before it returns the count. openAt() seeds a last known location, and that location
 * decides which region is preselected.
 */
package com.dravevel.android.emergentpro.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.*;
import android.view.*;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.TMap.ui.CustomViewPager;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.TabMainActivity;
import com.tianditu.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

public class MapTest extends AppTestBase {

    private MapActivity open(TabMainActivity home) {
        tapText(home, "电子地图");
        return next(MapActivity.class);
    }

    /**
     * Assumes the marker overlay is the first overlay on the map view; if overlay order changes,
     * this cast fails.
     */
    private static MapActivity.OverItemT markers(MapActivity m) {
        return (MapActivity.OverItemT) ((MapView) m.findViewById(R.id.main_mapview)).getOverlays().get(0);
    }

    private static CustomViewPager cards(MapActivity m) {
        return (CustomViewPager) m.findViewById(R.id.viewpager);
    }

    /** 标记数＝卡片数 */
    private static int shown(MapActivity m) {
        // Every count check passes through this equality, so any tab or filter step that leaves
        // markers and cards out of step fails at the next count.
        assertEquals(markers(m).size(), cards(m).getAdapter().getCount());
        return markers(m).size();
    }

    private void pick(MapActivity m, int filter, String label) {
        click(find(m, filter));
        tapText(m, label);
        tapText(m, "确定");
    }

    private void search(MapActivity m, String key) {
        type((EditText) find(m, R.id.include_actv_search), key);
        enter(find(m, R.id.include_actv_search));
    }

    /**
     * Returns the simple class name of the activity started by tapping the label; the regex drops
     * everything up to the last dot, so a.b.SceneryListActivity becomes SceneryListActivity.
     */
    private String open(MapActivity m, String label) {
        click(findText(m.getWindow().getDecorView(), label));
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void tabsFiltersSearchAndCards() throws Exception {
        MapActivity m = open(enterApp());
        // 没有定位：第一项“全省”
        assertEquals("全省", text(find(m, R.id.tv_choose_region)));
        assertEquals(37, shown(m));
        assertEquals("SceneryListActivity", open(m, "都江堰景区"));
        tapText(m, "酒店");
        assertEquals(27, shown(m));
        tapText(m, "旅行社");
        assertEquals(26, shown(m));
        tapText(m, "大巴");
        assertEquals(25, shown(m));
        // 定位设备只报一位小数的车：卡片上的坐标整个显示
        JSONObject l = ask("busAll&busnum=" + URLEncoder.encode("川L00893", "UTF-8")).getJSONObject(0);
        assertNotNull(findText(m.getWindow().getDecorView(), "经度：" + l.get("coordinate_x") + ";纬度：" + l.get("coordinate_y")));
        assertEquals("BusListActivity", open(m, "川AG3236"));
        // 轨迹按钮打开当前卡片那辆车
        cards(m).setCurrentItem(2);
        tapText(m, "轨迹");
        assertEquals(((MapActivity.OverlayMsgAdapter) cards(m).getAdapter()).modelList.get(2).title,
                shadowOf(app()).getNextStartedActivity().getStringExtra("busnum"));
        tapText(m, "景区");
        // Going back to the scenic tab must remove the track button that the bus cards showed.
        assertNull(findText(m.getWindow().getDecorView(), "轨迹"));

        // The filters stack: the region narrows the list to 7, the level within that region
        // narrows it to 2, and the search within both narrows it to 1.
        pick(m, R.id.ll_region_filter, "乐山市");
        assertEquals(7, shown(m));
        pick(m, R.id.ll_level_filter, "AAAAA");
        assertEquals(2, shown(m));
        search(m, "峨眉");
        assertEquals(1, shown(m));
        assertEquals("峨眉", ((AutoCompleteTextView) find(m, R.id.include_actv_search)).getAdapter().getItem(0));
        search(m, "不存在");
        assertEquals("没有对应的搜索结果", lastToast());
        // A search with no hits shows a toast and hides the card pager instead of leaving stale
        // cards.
        assertFalse(cards(m).isShown());
        // After clearing, pressing enter on the empty box gives a prompt toast and runs no search.
        click(find(m, R.id.include_ib_clear));
        enter(find(m, R.id.include_actv_search));
        assertEquals("请输入搜索关键字", lastToast());
    }

    @Test
    public void markerAndCardIndexRules() {
        MapActivity m = open(enterApp());
        MapView mv = (MapView) find(m, R.id.main_mapview);
        // Focus starts on the first marker once the list has loaded.
        assertSame(markers(m).GeoList.get(0), markers(m).getFocus());
        // 翻卡片：同号标记得到焦点，地图移到它
        cards(m).setCurrentItem(5);
        assertSame(markers(m).GeoList.get(5), markers(m).getFocus());
        Point p = mv.getProjection().toPixels(markers(m).GeoList.get(5).getPoint(), null);
        // The focused marker's projected pixel must equal the view centre; for example, a 480x800
        // map puts it at (240, 400).
        assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), p);
        // 点标记：卡片翻到它
        int last = markers(m).size() - 1;
        p = mv.getProjection().toPixels(markers(m).GeoList.get(last).getPoint(), null);
        // The tap is sent 3 pixels above the marker's projected point, with down and up at the
        // same spot so they form a single tap.
        mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
        assertEquals(last, cards(m).getCurrentItem());
        assertSame(markers(m).GeoList.get(last), markers(m).getFocus());
        // 换到酒店、列表还没回来时翻卡片：不崩，回来后标记与卡片一致
        findText(m.getWindow().getDecorView(), "酒店").performClick();
        // performClick only starts the hotel request, so moving the pager before settle() changes
        // pages while the old markers are still in place.
        cards(m).setCurrentItem(3);
        settle();
        assertEquals(27, shown(m));
    }

    /**
     * Sets the shadow LocationManager's last known network fix before opening, so the map's
     * location lookup sees these coordinates.
     */
    private MapActivity openAt(TabMainActivity home, double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(l.getProvider(), l);
        return open(home);
    }

    @Test
    public void geocodedCityPicksTheRegion() {
        TabMainActivity home = enterApp();
        // These coordinates must resolve to 乐山市, which preselects that region with 7 markers, the
        // same count as picking 乐山市 by hand.
        MapActivity m = openAt(home, 29.55, 103.77);
        assertEquals("乐山市", text(find(m, R.id.tv_choose_region)));
        assertEquals(7, shown(m));
        // 地区里第一家旅行社没有坐标：不放标记，其余照常
        tapText(m, "旅行社");
        assertEquals(6, shown(m));
        // 城市不在列表里或查不到：不限地区，默认页大小 20
        m = openAt(home, 29.35, 104.78);
        assertEquals("全省", text(find(m, R.id.tv_choose_region)));
        assertEquals(20, shown(m));
        // The third location must fail the city lookup itself, and that failure is reported as a
        // toast.
        openAt(home, 39.9, 116.4);
        assertEquals("查询所在城市失败。", lastToast());
    }
}
