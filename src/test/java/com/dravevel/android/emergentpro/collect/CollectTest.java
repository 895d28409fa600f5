package com.dravevel.android.emergentpro.collect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.picture.PictureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import stubs.server.BackendServer;
import z.com.basic.SpFile;

public class CollectTest extends AppTestBase {
    static final String OK = "信息上传成功，信息可能会延迟显示。";

    private CollectActivity open(boolean fix) {
        if (fix) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(30.65);
            l.setLongitude(104.06);
            shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(l.getProvider(), l);
        }
        tapText(enterApp(), "旅游信息收集");
        return next(CollectActivity.class);
    }

    private void fill(Activity a, String... v) {
        int[] ids = {R.id.fragment_collect_et_title, R.id.fragment_collect_et_name, R.id.fragment_collect_et_phone, R.id.fragment_collect_et_content};
        for (int i = 0; i < 4; i++) ((EditText) find(a, ids[i])).setText(v[i]);
    }

    /** Picks the second cached scenic spot in the dialog. */
    private JSONObject chooseScenic(Activity a) throws Exception {
        click(find(a, R.id.fragment_collect_tv_scenic));
        View dlg = lastDialog().getWindow().getDecorView();
        RadioGroup rg = (RadioGroup) dlg.findViewById(R.id.rg_dialog_rg);
        JSONObject cached = new JSONObject(SpFile.getString("scenicList4Collection"));
        assertEquals(cached.getJSONArray("rows").length(), rg.getChildCount());
        rg.check(101316);
        click(dlg.findViewById(R.id.btn_dialog_rb_ok));
        return cached.getJSONArray("rows").getJSONObject(1);
    }

    /** Waits for the activity to start one for a result, and returns its intent. */
    private Intent started(Activity a) throws Exception {
        for (int i = 0; i < 500 && shadowOf(a).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            settle();
        }
        shadowOf(app()).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private void pickImage(Activity a) throws Exception {
        ((GridView) find(a, R.id.fragment_collect_mgv_images)).performItemClick(null, 0, 0);
        Intent pick = started(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write(new File(app().getCacheDir(), "a.png")))));
    }

    private static File write(File f) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).write(new byte[]{1, 2, 3});
        return f;
    }

    private ListView list(Activity a) {
        return ((PullToRefreshListView) find(a, R.id.collect_list)).getRefreshableView();
    }

    private Map<String, Object> top(Activity a) {
        return (Map<String, Object>) list(a).getAdapter().getItem(1);
    }

    @Test
    public void reportWithAttachmentsAppearsAtTopOfList() throws Exception {
        CollectActivity a = open(true);
        assertTrue(find(a, R.id.ll_report_scenery).isShown() && find(a, R.id.ll_report_audio).isShown());
        fill(a, "游客受伤", "李明", "13912345678", "栈道湿滑");
        JSONObject scenic = chooseScenic(a);
        assertEquals(scenic.getString("name"), ((Button) find(a, R.id.fragment_collect_tv_scenic)).getText().toString());
        pickImage(a);
        assertEquals(2, ((GridView) find(a, R.id.fragment_collect_mgv_images)).getAdapter().getCount());

        ImageView ivVideo = (ImageView) find(a, R.id.fragment_collect_iv_video);
        click(ivVideo);
        Intent cam = started(a);
        File video = write(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent());
        assertTrue(ivVideo.getDrawable() instanceof BitmapDrawable);

        CollectFragment4Commit f = (CollectFragment4Commit) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.collect_viewpager + ":0");
        View ivAudio = find(a, R.id.fragment_collect_iv_audio);
        ivAudio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1300);
        settle();
        assertEquals("时长: 1″", f.tvAudioAnim.getText().toString());
        ivAudio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(f.audioRecordPopupWindow.isShowing());
        write(app().getExternalFilesDir("audio").listFiles()[0]);
        ivAudio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(f.audioPopupWindow.isShowing());
        click(f.audioPopupWindow.getContentView().findViewById(R.id.btn_cancel_audio));

        click(find(a, R.id.fragment_collect_btn_commit));
        assertTrue(ShadowToast.showedToast(OK));
        assertEquals("请选择", ((Button) find(a, R.id.fragment_collect_tv_scenic)).getText().toString());
        assertEquals(1, ((android.support.v4.view.ViewPager) find(a, R.id.collect_viewpager)).getCurrentItem());
        Map<String, Object> top = top(a);
        assertEquals("游客受伤", top.get("title"));
        assertEquals(scenic.getString("name"), top.get("sname"));
        assertTrue(("" + top.get("video")).endsWith(".mp4") && ("" + top.get("audio")).endsWith(".mp3"));
        GridView media = (GridView) list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.item_message_gridview);
        assertEquals(3, media.getAdapter().getCount());
        click(media.getAdapter().getView(0, null, media));
        assertTrue(next(PictureActivity.class).getIntent().getStringArrayListExtra("imgList").get(0).endsWith("" + top.get("photo")));
        click(media.getAdapter().getView(1, null, media));
        assertTrue(next(PlayVideoActivity.class).getIntent().getStringExtra("path").endsWith(".mp4"));
    }

    @Test
    public void validationToastsComeInOrder() throws Exception {
        CollectActivity a = open(false);
        View commit = find(a, R.id.fragment_collect_btn_commit);
        String[][] steps = {{"", "", "", "", "上报标题不能为空"}, {"t", "", "", "", "上报人姓名不能为空"},
                {"t", "n", "", "", "上报联系方式不能为空"}, {"t", "n", "123", "", "上报内容不能为空"},
                {"t", "n", "123", "c", "请输入正确的联系方式"}, {"t", "n", "13912345678", "c", "景区不能为空"}};
        for (String[] s : steps) {
            fill(a, s);
            click(commit);
            assertEquals(s[4], lastToast());
        }
        chooseScenic(a);
        fill(a, "t", "n", "13912345678", "c");
        click(commit);
        assertEquals("无法定位，请检查", lastToast());
    }

    @Test
    public void uploadChainBranches() throws Exception {
        CollectActivity a = open(true);
        fill(a, "无附件", "赵六", "13712345678", "c");
        chooseScenic(a);
        click(find(a, R.id.fragment_collect_btn_commit));
        assertEquals("无附件", top(a).get("title"));
        assertEquals(View.GONE, list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.item_message_gridview).getVisibility());

        // a failed upload stops the chain: nothing is posted and the form stays
        ShadowToast.reset();
        fill(a, "失败", "赵六", "13712345678", "c");
        chooseScenic(a);
        pickImage(a);
        int port = new URL(settings.getProperty("rootRUL")).getPort();
        backend.stop();
        try {
            click(find(a, R.id.fragment_collect_btn_commit));
        } finally {
            backend = BackendServer.start(port);
        }
        assertFalse(ShadowToast.showedToast(OK));
        assertEquals("失败", ((EditText) find(a, R.id.fragment_collect_et_title)).getText().toString());
    }

    @Test
    public void listPagesAndRefreshes() throws Exception {
        for (int i = 0; i < 21; i++) post("批量" + i);
        CollectActivity a = open(false);
        tapText(a, "信息列表");
        PullToRefreshListView plv = (PullToRefreshListView) find(a, R.id.collect_list);
        ListView lv = plv.getRefreshableView();
        assertEquals(20, lv.getCount() - 2);
        toEnd(plv);
        assertTrue(lv.getCount() - 2 > 20);
        toEnd(plv);
        assertEquals("数据加载完毕", lastToast());
        post("刚刚上报");
        plv.setRefreshing(false);
        settle();
        assertEquals("刚刚上报", top(a).get("title"));
        assertFalse(plv.isRefreshing());
    }

    private void toEnd(PullToRefreshListView plv) {
        int n = plv.getRefreshableView().getAdapter().getCount();
        plv.onScroll(plv.getRefreshableView(), 0, n, n);
        plv.onScrollStateChanged(plv.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private void post(String title) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(settings.getProperty("rootRUL")
                + "/rest/appthree?format=json&method=appEmergency").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("title=" + URLEncoder.encode(title, "UTF-8") + "&content=c&name=n&phone=13712345678").getBytes());
        assertEquals(200, c.getResponseCode());
    }
}
