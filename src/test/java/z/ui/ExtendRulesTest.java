/*
 * Robolectric tests of BExpandableListView and CustomSwipeToRefresh. Each view is put into a plain
 * activity at 480×800, and synthetic drags are replayed on it. Every listener callback is appended
 * to calls, so each assertion checks both the order and the number of calls. The tests cover three
 * things: the list's header refresh with its labels, the footer's load-more guard, and the web
 * pull that only a long enough downward drag triggers while enabled.
 */
package z.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import z.ui.extend.BExpandableListView;
import z.ui.extend.CustomSwipeToRefresh;

/** Rules of the pull-to-refresh views the video list and the web pages rely on. */
@RunWith(RobolectricTestRunner.class)
public class ExtendRulesTest {
    private Activity activity;
    /**
     * Names of the listener callbacks, in the order they ran; the lists are compared through
     * toString.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View v) {
        FrameLayout root = new FrameLayout(activity);
        // A fixed 480×800 size makes the view lay out, so the drag coordinates used below fall
        // inside it.
        root.addView(v, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A drag is one down event, five evenly spaced moves 20 ms apart and an up event at 120 ms.
     * For (100,20)→(100,400) the moves land at y=96, 172, 248, 324 and 400.
     */
    private void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BExpandableListView videoList() {
        BExpandableListView list = new BExpandableListView(activity, null);
        list.setOnRefreshListener(new BExpandableListView.OnRefreshLoadingMoreListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
            public void onLoadMoreAuto(AbsListView view) { calls.add("auto"); }
            public void setRefresh(TextView tv) { calls.add("label"); tv.setText("12:00"); }
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) { }
            public void onsetPics(int a, int b) { }
        });
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            groups.add(Collections.singletonMap("n", "group" + i));
            children.add(new ArrayList<Map<String, String>>());
        }
        String[] from = { "n" };
        int[] to = { android.R.id.text1 };
        list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_expandable_list_item_1,
                from, to, children, android.R.layout.simple_list_item_1, from, to));
        show(list);
        return list;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void listPullPastThresholdRefreshesOnceAndResets() {
        BExpandableListView list = videoList();
        assertNotNull("label handed over once", withText(list, "12:00"));
        // Setup may produce an onLoadMoreAuto call; remove drops one such entry, so only the label
        // hand-over is left.
        calls.remove("auto");
        assertEquals("[label]", calls.toString());

        // A 40 px pull stays below the refresh threshold, while the 380 px pulls below pass it.
        drag(list, 100, 20, 100, 60);// short pull: nothing
        assertEquals("[label]", calls.toString());

        drag(list, 100, 20, 100, 400);
        assertEquals("[label, refresh]", calls.toString());
        assertNotNull(withText(list, "正在刷新…"));
        // While the list is refreshing, a second long pull adds no refresh call; onRefreshComplete
        // must come first.
        drag(list, 100, 20, 100, 400);// still refreshing: no second call
        assertEquals("[label, refresh]", calls.toString());

        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        // Completing the refresh puts the header back to its "pull down" label, and the next long
        // pull refreshes again.
        assertNotNull(withText(list, "下拉刷新"));
        drag(list, 100, 20, 100, 400);
        assertEquals("[label, refresh, refresh]", calls.toString());
    }

    @Test
    public void footerLoadsMoreOnlyWhenNotLoading() {
        BExpandableListView list = videoList();
        // The footer is the parent of the "加载更多" label. Its first click asks for more and changes
        // the label to "正在加载…".
        calls.clear();
        ((View) withText(list, "加载更多").getParent()).performClick();
        assertEquals("[more]", calls.toString());
        View footer = (View) withText(list, "正在加载…").getParent();
        footer.performClick();
        // false leaves the footer in the loading state, so the click after it is ignored; true
        // enables it again.
        list.onLoadMoreComplete(false);// request still running
        footer.performClick();
        assertEquals("[more]", calls.toString());
        list.onLoadMoreComplete(true);
        footer.performClick();
        assertEquals("[more, more]", calls.toString());
    }

    @Test
    public void webPullRefreshesOnlyOnDownwardDragWhenEnabled() {
        CustomSwipeToRefresh refresh = new CustomSwipeToRefresh(activity, null);
        View page = new View(activity);
        page.setClickable(true);// consumes touches like the WebView
        refresh.addView(page);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() { calls.add("refresh"); }
        });
        show(refresh);

        // A mostly sideways drag over a clickable child does not count as a pull, even though it
        // moves 100 px down.
        drag(refresh, 100, 50, 400, 150);// sideways drag over the page
        // 40 px down is below the refresh threshold.
        drag(refresh, 100, 50, 100, 90);// shorter than the threshold
        assertEquals("[]", calls.toString());
        drag(refresh, 100, 50, 100, 300);
        assertEquals("[refresh]", calls.toString());

        refresh.setRefreshing(false);
        // A disabled layout ignores even a long pull; refreshing is also cleared first, so only
        // the disabled state blocks this pull.
        refresh.setEnabled(false);// pages opened with isRefresh=false
        drag(refresh, 100, 50, 100, 300);
        assertEquals("[refresh]", calls.toString());
    }
}
