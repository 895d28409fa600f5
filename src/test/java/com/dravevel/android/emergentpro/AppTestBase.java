package com.dravevel.android.emergentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import stubs.server.VideoPlatformServer;

/**
 * Base of the app's tests: runs the backend replacement and the video-platform stand-in on the ports
 * that main.properties names, enters the app from its launcher activity through the device check, and
 * drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A phone that the backend replacement's data approves. */
    protected static final String APPROVED_PHONE = "13800000000";
    /**
     * Loaded from the app's own main.properties so the servers listen where the app connects.
     */
    protected static Properties settings = new Properties();
    protected static BackendServer backend;
    protected static VideoPlatformServer video;
    /** The activity the last next() built. */
    protected Activity current;

    /** Test runs on one machine share the servers' ports: one test class at a time holds them. */
    private static FileChannel portLock;

    @BeforeClass
    public static void startServers() throws Exception {
        // The lock is held on a file in the temp directory until stopServers closes the channel;
        // lock() blocks while another run holds it.
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "emergent-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        portLock.lock();
        settings.load(new InputStreamReader(new FileInputStream("src/main/assets/main.properties"), "UTF-8"));
        // The backend replacement listens on the port of the rootRUL URL.
        backend = BackendServer.start(new URL(settings.getProperty("rootRUL")).getPort());
        video = VideoPlatformServer.start(Integer.parseInt(settings.getProperty("videoPort")));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        backend.stop();
        video.stop();
        portLock.close();
    }

    /** Launches SplashActivity as the launcher does; the caller answers the device check. */
    protected SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app().getPackageName(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        current = splash;
        settle();
        return splash;
    }

    /** Launches the app, answers the device check with an approved phone and returns the home tab page. */
    protected TabMainActivity enterApp() {
        launch();
        // The device-check dialog may not be shown; in that case the app goes straight on.
        AlertDialog dialog = lastDialog();
        if (dialog != null && dialog.isShowing()) {
            answerDialog(dialog, APPROVED_PHONE);
        }
        // Advances the clock 3 s so delayed posts run before the next activity is expected.
        idleFor(3000);
        TabMainActivity home = next(TabMainActivity.class);
        // the home page's video-platform login answers on its own threads: wait for its toast (5 s at most)
        long deadline = System.currentTimeMillis() + 5000;
        // Appending "" turns a missing toast into "null", so the loop waits until the deadline
        // instead of failing.
        while (!(lastToast() + "").matches("(登录|连接).*") && System.currentTimeMillis() < deadline) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return home;
    }

    /** Types the text into the dialog's EditText and presses its positive button. */
    protected void answerDialog(AlertDialog dialog, String text) {
        // Searches the whole dialog, shown or not; the first EditText found is used.
        EditText input = findInstance(dialog.getWindow().getDecorView(), EditText.class);
        assertNotNull("the dialog has no input", input);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until no request thread is alive and the looper is idle (three checks in a row). */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        // Quiet counts consecutive passes with no request thread alive; any busy pass resets it to
        // 0. Fails after 30 s.
        for (int quiet = 0; quiet < 3; ) {
            main.idle();
            quiet = requestsRunning() ? 0 : quiet + 1;
            if (System.currentTimeMillis() > deadline) {
                fail("requests did not finish");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs what the last finished request posted.
        main.idle();
    }

    private static boolean requestsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Request threads are recognised only by this name.
            if ("AsynPost".equals(t.getName()) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Advances the main looper clock, then settles. */
    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Builds the next activity that the app started (asserting its class) and returns it. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        current = activity;
        settle();
        return activity;
    }

    protected View find(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Clicks the shown view that displays the text, in the activity's window or a dialog's. */
    protected void tapText(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        AlertDialog dialog = lastDialog();
        if (v == null && dialog != null && dialog.isShowing()) {
            v = findText(dialog.getWindow().getDecorView(), text);
        }
        assertNotNull("no view shows " + text, v);
        click(v);
    }

    /** Clicks the view, its nearest clickable parent, or its row in a list or grid. */
    protected void click(View v) {
        // Rows of a list or grid take item clicks rather than click listeners, so reaching an
        // AdapterView parent triggers the item click for this row instead.
        View cur = v;
        while (cur != null) {
            if (cur.isClickable() || cur.hasOnClickListeners()) {
                cur.performClick();
                settle();
                return;
            }
            ViewParent parent = cur.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(cur);
                list.performItemClick(cur, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            cur = parent instanceof View ? (View) parent : null;
        }
        fail("nothing clickable at " + v);
    }

    protected static View findText(View root, String text) {
        // Hidden subtrees are skipped; the first shown match in depth-first order wins.
        if (!root.isShown()) {
            return null;
        }
        // Matches the whole trimmed text exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <V extends View> V findInstance(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findInstance(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The values under the key of a pull-to-refresh list's rows (header and footer left out). */
    protected static List<String> rows(View list, String key) {
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        List<String> out = new ArrayList<>();
        // No adapter yields an empty list; a row without the key gives "null".
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add("" + ((Map<?, ?>) lv.getItemAtPosition(i)).get(key));
        }
        return out;
    }

    /** Scrolls a pull-to-refresh list to its last row (settle afterwards). */
    protected static void scrollToEnd(View list) {
        PullToRefreshListView p = (PullToRefreshListView) list;
        ListView lv = p.getRefreshableView();
        // Calls the scroll callbacks directly as if the last row were visible, then idle, which is
        // what starts load-more.
        p.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
        p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected static void offline(Context c) {
        // No active network makes the app see itself offline.
        shadowOf((ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Asks the backend replacement directly (the request the app makes); returns the rows. */
    protected static JSONArray ask(String query) throws Exception {
        // The query is appended as is, so it must already be URL-safe.
        URL url = new URL(settings.getProperty("rootRUL") + "/rest/appthree?format=json&method=" + query);
        return new JSONObject(new String(url.openStream().readAllBytes(), "UTF-8")).getJSONArray("rows");
    }

    protected static List<String> names(JSONArray rows) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i).getString("name"));
        return out;
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected AlertDialog lastDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the field; its text watchers fire. */
    protected void type(EditText v, String text) {
        v.setText(text);
        settle();
    }

    /** Presses Enter (down and up) on the view. */
    protected void enter(View v) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }
}
