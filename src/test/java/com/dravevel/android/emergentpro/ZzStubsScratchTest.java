package com.dravevel.android.emergentpro;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravevel.android.emergentpro.map.MapActivity;
import com.dravevel.android.emergentpro.map.BusLocusMapActivity;
import com.tianditu.android.maps.*;

import org.junit.Test;
import com.android.daqsoft.emergent.R;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ZzStubsScratchTest extends AppTestBase {
    @Test
    public void map() {
        TabMainActivity home = enterApp();
        tapText(home, "电子地图");
        MapActivity m = next(MapActivity.class);
        MapView mv = (MapView) find(m, R.id.main_mapview);
        System.out.println("SCRATCH overlays=" + mv.getOverlays().size() + " size=" + mv.getWidth() + "x" + mv.getHeight() + " toast=" + lastToast());
        ItemizedOverlay<?> o = (ItemizedOverlay<?>) mv.getOverlays().get(0);
        System.out.println("SCRATCH items=" + o.size());
        int idx = Math.min(2, o.size() - 1);
        OverlayItem it = ((MapActivity) m) == null ? null : null;
        // tap the item idx
        java.util.List<?> l = null;
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) find(m, R.id.viewpager);
        for (int i = 0; i < o.size(); i++) {
            // find the pixel of item i through the overlay's focus api is not possible; use reflection on GeoList
        }
        try {
            java.lang.reflect.Field f = o.getClass().getField("GeoList"); f.setAccessible(true); java.util.List<OverlayItem> geo = (java.util.List<OverlayItem>) f.get(o);
            Point p = mv.getProjection().toPixels(geo.get(idx).getPoint(), null);
            System.out.println("SCRATCH pixel=" + p + " marker=" + geo.get(idx).getMarker().getBounds());
            long t = SystemClock.uptimeMillis();
            int[] loc = new int[2];
            mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
            mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
            settle();
            System.out.println("SCRATCH pager=" + vp.getCurrentItem() + " expected " + idx);
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void bus() {
        enterApp();
        android.content.Intent in = new android.content.Intent(app(), BusLocusMapActivity.class).putExtra("busnum", "川AG3236");
        BusLocusMapActivity b = org.robolectric.Robolectric.buildActivity(BusLocusMapActivity.class, in).setup().get();
        settle();
        for (int k = 0; k < 30; k++) idleFor(10);
        MapView mv = (MapView) find(b, R.id.bus_mapview);
        System.out.println("SCRATCH bus overlays=" + mv.getOverlays().size() + " toast=" + lastToast());
        android.widget.TextView city = (android.widget.TextView) b.findViewById(R.id.tv_pop_city);
        android.widget.TextView time = (android.widget.TextView) b.findViewById(R.id.tv_pop_time);
        View pop = (View) city.getParent();
        while (pop.getParent() != mv) pop = (View) pop.getParent();
        System.out.println("SCRATCH pop " + city.getText() + " " + time.getText() + " at " + pop.getLeft() + "," + pop.getTop() + " " + pop.getWidth() + "x" + pop.getHeight() + " vis=" + pop.getVisibility());
        ItemizedOverlay<?> o = (ItemizedOverlay<?>) mv.getOverlays().get(1);
        try {
            java.lang.reflect.Field f = o.getClass().getField("geoList"); java.util.List<OverlayItem> geo = (java.util.List<OverlayItem>) f.get(o);
            for (OverlayItem it : geo) System.out.println("SCRATCH item " + it.getTitle() + " " + it.getSnippet());
            Point p = mv.getProjection().toPixels(geo.get(3).getPoint(), null);
            long t = SystemClock.uptimeMillis();
            mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
            mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
            settle();
            android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            mv.draw(new android.graphics.Canvas(bm));
            try (java.io.FileOutputStream fo = new java.io.FileOutputStream("/tmp/stubs-scratch/bus.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fo); }
            System.out.println("SCRATCH after tap pop " + city.getText() + " " + time.getText()+ " at " + pop.getLeft() + "," + pop.getTop());
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
