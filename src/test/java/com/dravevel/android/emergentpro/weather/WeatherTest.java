/*
 * Robolectric tests of the weather screen, driven from the home tab through the shared helpers of
 * AppTestBase. The first test checks the defaults: the first cached city from SpFile "cities",
 * today's forecast row and a date label in GMT+8. It then switches place with the venue picker,
 * through `choose`, and opens the screen again from a scenery detail page. The second test moves
 * the JVM default time zone so that the local clock reads 5:30, 6:30, 18:30 and 19:30, and checks
 * which temperature and icon each hour selects. It then covers an empty city cache and a query the
 * backend cannot answer.
 */
package com.dravevel.android.emergentpro.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.TabMainActivity;
import com.dravevel.android.emergentpro.scenery.SceneryDetailActivity;
import com.dravevel.android.emergentpro.splash.SplashActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.util.*;

import z.com.basic.SpFile;

public class WeatherTest extends AppTestBase {

    /**
     * The first adapter row of the forecast list is taken as today; its map keys (t1, t2, wind,
     * wt, w1, w2) are what the screen's header fields are compared against.
     */
    private Map<String, Object> today(Activity w) {
        return (Map<String, Object>) ((ListView) find(w, R.id.protecting_lv)).getItemAtPosition(0);
    }

    /** Picker: tab, search, then row i (back when i < 0); returns its answer. */
    private Intent choose(WeatherActivity w, String tab, String search, int i) {
        click(find(w, R.id.protecting_ll_location));
        VenueOptionsActivity v = next(VenueOptionsActivity.class);
        if (tab != null) tapText(v, tab);
        if (search != null) {
            type((EditText) find(v, R.id.include_actv_search), search);
            enter(find(v, R.id.include_actv_search));
        }
        if (i >= 0) ((ListView) find(v, R.id.venue_lv)).performItemClick(null, i, 0);
        else v.onBackPressed();
        // The picker's result code and intent are handed to the weather screen as an activity
        // result; finishing the picker does not deliver them here on its own.
        shadowOf(w).receiveResult(v.getIntent(), shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        settle();
        // When the picker was left with back, no result intent was set, so this returns null (the
        // first call in cityAndScenicWeather relies on that).
        return shadowOf(v).getResultIntent();
    }

    @Test
    public void cityAndScenicWeather() throws Exception {
        TabMainActivity home = enterApp();
        tapText(home, "天气预报");
        WeatherActivity w = next(WeatherActivity.class);
        JSONArray cities = new JSONArray(SpFile.getString("cities"));
        assertEquals(cities.getJSONObject(0).getString("cityname"), text(w, R.id.protecting_tv_location));
        Map<String, Object> d = today(w);
        assertEquals(d.get("t1") + "℃~" + d.get("t2") + "℃ " + d.get("wind"), text(w, R.id.protecting_tv_temperature));
        ListView lv = (ListView) find(w, R.id.protecting_lv);
        // The expected label uses China time whatever the JVM zone is; MONTH is zero-based, so 5
        // March gives "今天(3-5)".
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        assertTrue(findText(lv, "今天(" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + ")") != null);

        assertNull(choose(w, null, null, -1)); // back: nothing changes
        assertEquals(cities.getJSONObject(0).getString("cityname"), text(w, R.id.protecting_tv_location));
        // Row 1 of the default tab is a city: the answer carries no resourcecode, and the header
        // switches to the second cached city.
        assertFalse(choose(w, null, null, 1).hasExtra("resourcecode"));
        assertEquals(cities.getJSONObject(1).getString("cityname"), text(w, R.id.protecting_tv_location));
        // On the scenic tab, a search for "山" followed by row 0 answers with sname instead of
        // cityname, and the search word goes into the scenic search history key.
        Intent r = choose(w, "景区", "山", 0);
        assertFalse(r.hasExtra("cityname"));
        assertTrue(r.getStringExtra("sname").contains("山") && SpFile.getString("weather_scenic_history_keys").contains("山"));
        assertEquals(r.getStringExtra("sname"), text(w, R.id.protecting_tv_location));
        assertEquals("" + today(w).get("wt"), text(w, R.id.protecting_tv_weather));

        click(findInstance(find(home, R.id.index_top_images), ImageView.class));
        SceneryDetailActivity detail = next(SceneryDetailActivity.class);
        String name = text(detail, R.id.z_main_tv_top_title);
        click(find(detail, R.id.scenery_detail_ll_weather));
        assertEquals(name + "天气详情", text(next(WeatherActivity.class), R.id.z_main_tv_top_title));
    }

    @Test
    public void dayNightRuleAndEmptyAnswer() {
        TabMainActivity home = enterApp();
        TimeZone saved = TimeZone.getDefault();
        try {
            for (int hour : new int[]{5, 6, 18, 19}) {
                // a zone where the clock now shows hour:30
                int min = (int) ((hour * 60 + 30 - System.currentTimeMillis() / 60000 % 1440 + 2160) % 1440 - 720);
                // min is the target minute minus the current UTC minute of the day, folded into
                // -720..719. Example for hour 5 at 10:00 UTC: 330-600=-270, +2160=1890, %1440=450,
                // -720=-270, so the zone is UTC-4:30, where it is 5:30. The :30 keeps the check
                // away from an hour boundary.
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(min * 60)));
                tapText(home, "天气预报");
                WeatherActivity w = next(WeatherActivity.class);
                Map<String, Object> d = today(w);
                // 6 and 18 are both day, so 5:30 and 19:30 test night and 6:30 and 18:30 test day.
                boolean day = hour >= 6 && hour <= 18;
                assertEquals((day ? d.get("t1") : d.get("t2")) + "℃", text(w, R.id.protecting_tv_current_temperature));
                // By day the icon is the drawable "d"+w2 and by night "n"+w1; comparing
                // ConstantState checks that the background comes from that same resource.
                int icon = w.getResources().getIdentifier(day ? "d" + d.get("w2") : "n" + d.get("w1"), "drawable", w.getPackageName());
                assertSame(w.getDrawable(icon).getConstantState(), find(w, R.id.protecting_iv_weather_icon).getBackground().getConstantState());
            }
        } finally {
            // The default zone is restored even when an assertion fails, so later tests see the
            // real clock.
            TimeZone.setDefault(saved);
        }
        // a cached city list with no city: no default region, and no crash
        SpFile.putString("cities", "[]");
        tapText(home, "天气预报");
        assertEquals("", text(next(WeatherActivity.class), R.id.protecting_tv_location));
        // weatherCheck=1 asks for cityName, which is no city of the backend: an empty answer
        SplashActivity.propertiesmap.put("weatherCheck", "1");
        tapText(home, "天气预报");
        assertEquals("查询失败", text(next(WeatherActivity.class), R.id.protecting_tv_location));
        assertTrue(ShadowToast.showedToast("查询天气失败"));
    }
}
