/*
 * Robolectric tests of helper classes that the screens build on, each test driving one class
 * without the app's activities. AsynPost is run against a local HttpServer whose status and body
 * the test changes between calls. This covers fresh answers, cached copies within the given
 * minutes, and the codes "3" (server error) and "2" (no network). JSONUtils, SpFile search history
 * and ShowCountdownDialog are checked through their inputs, edge inputs and visible outputs.
 */
package z.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import z.com.basic.ShowCountdownDialog;
import z.com.basic.SpFile;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.Thread.AsynPost;

/** Rules of the framework that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {
    /**
     * status and body shape the next reply of the local server; lastRequest keeps "query|body" of
     * the last request it received.
     */
    private int status = 200;
    private String body = "A1";
    private String lastRequest;

    private String post(String url, Map<String, String> params, int minutes) throws Exception {
        final String[] out = new String[1];
        // The callback only stores the answer; a null return means no answer arrived.
        new AsynPost(url, params, minutes, r -> out[0] = r).execute();
        // The request runs on a thread named AsynPost. The test waits up to 20 s for every such
        // thread, then idles the main looper so that work queued there, including the answer,
        // runs.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("AsynPost".equals(t.getName())) t.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    @Test
    public void asynPostKeepsQueryAnswers2And3AndServesCacheOnlyWhenRequestFails() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastRequest = ex.getRequestURI().getQuery() + "|" + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest?format=json&method=list";
            Map<String, String> p = new HashMap<>();
            p.put("name", "景区 A");
            // A null value and an empty key are sent along, to check that the request is still
            // built and answered.
            p.put("empty", null);
            p.put("", "");
            assertEquals("A1", post(url, p, 5));
            // The query of the URL stays in the URL, while the parameters go in the body,
            // form-encoded as UTF-8 with a space as "+".
            assertEquals("format=json&method=list", lastRequest.split("\\|")[0]);
            assertTrue(lastRequest, lastRequest.contains("name=%E6%99%AF%E5%8C%BA+A"));
            body = "A2"; // online: new data, not the cached copy
            assertEquals("A2", post(url, p, 5));
            status = 500; // error: the cached copy while younger than 5 minutes, "3" without cache
            // The same URL and parameters hit the copy cached by the earlier success, which is
            // within 5 minutes; with 0 minutes no copy counts, so the error code "3" comes back.
            assertEquals("A2", post(url, p, 5));
            assertEquals("3", post(url, p, 0));
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null); // no network: cache, else "2"
            assertEquals("A2", post(url, p, 5));
            assertEquals("2", post(url, p, 0));
            // Moving the cache files back 6 minutes puts them outside the 5-minute window, so even
            // a 5-minute call gets "2".
            for (File f : new File(RuntimeEnvironment.getApplication().getCacheDir(), "asynpost").listFiles()) {
                f.setLastModified(System.currentTimeMillis() - 6 * 60000L);
            }
            assertEquals("2", post(url, p, 5));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void jsonUtilsNeverNullAndGivesStrings() {
        assertTrue(JSONUtils.getListfromJsonStr(null).isEmpty());
        assertTrue(JSONUtils.getListfromJsonStr("").isEmpty());
        assertTrue(JSONUtils.getListfromJsonStr("{\"rows\":[]}").isEmpty());
        // Only the object element survives, since the number 1 is dropped. A JSON null stays null
        // and the number 2 comes back as the string "2".
        ArrayList<HashMap<String, Object>> list = JSONUtils.getListfromJsonStr("[1,{\"a\":null,\"b\":2}]");
        assertEquals(1, list.size());
        assertNull(list.get(0).get("a"));
        assertEquals("2", list.get(0).get("b"));
    }

    @Test
    public void searchHistoryIsDistinctNewestFirstAndCapped() {
        Activity act = Robolectric.setupActivity(Activity.class);
        for (int i = 1; i <= 12; i++) SpFile.saveHistory("k" + i, "H");
        // Padding is trimmed, so " k5 " counts as k5 and moves it to the front, and a blank word
        // is not stored.
        SpFile.saveHistory(" k5 ", "H");
        SpFile.saveHistory(" ", "H");
        AutoCompleteTextView view = new AutoCompleteTextView(act);
        SpFile.dropTextView(act, view, "H", "k");
        ListAdapter a = view.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) items.add(a.getItem(i));
        // Newest first and capped at ten: k12..k3 after the loop, then k5 moved to the front, so
        // k1, k2 and the duplicate k5 drop out.
        assertEquals(List.of("k5", "k12", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3"), items);
    }

    @Test
    public void countdownDialogTurnsIntoFailureTextAtZero() {
        Activity act = Robolectric.setupActivity(Activity.class);
        ShowCountdownDialog.hideDialog(); // safe with none shown
        ShowCountdownDialog.showDialogNoBg(act, "加载中", "出错了", 2);
        Dialog d = ShadowDialog.getLatestDialog();
        // A second show with a dialog already open reuses that dialog instead of stacking a new
        // one.
        ShowCountdownDialog.showDialogNoBg(act, "加载中", "出错了", 2);
        assertSame(d, ShadowDialog.getLatestDialog());
        TextView tv = d.findViewById(android.R.id.message);
        // The count is shown after two spaces in whole seconds; each idle second lowers it, and at
        // zero the failure text replaces it.
        assertEquals("加载中  2秒", tv.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("加载中  1秒", tv.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("出错了", tv.getText().toString());
        ShowCountdownDialog.hideDialog();
        assertFalse(d.isShowing());
    }
}
