/*
 * Tests the tourist-report screen: filling the form, choosing a cached scenic spot, attaching a
 * photo, video and audio, submitting, and the report list. It also covers validation order, a
 * failed upload, the two-minute audio limit, a deleted video, resubmitting after a missing
 * location fix, location listener cleanup, the pull-down spinner, and the media and message
 * adapters. Camera and gallery results are fed back to the activity as RESULT_OK (-1) with files
 * written in the cache. Some tests read CollectFragment4Commit's private fields by reflection, so
 * they depend on those field names.
 */
package com.dravevel.android.emergentpro.collect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.media.MediaPlayer;
import android.net.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.dao.ImageAdapter;
import com.dravevel.android.emergentpro.dao.MessageAdapter;
import com.dravevel.android.emergentpro.picture.PictureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import z.com.basic.SpFile;

public class CollectTest extends AppTestBase {
    /**
     * The success toast text, checked with showedToast because other toasts may follow it.
     */
    static final String OK = "信息上传成功，信息可能会延迟显示。";

    /**
     * With fix true, a GPS last-known location is set before the form opens; with false, there is
     * none and the submit stops at the location check.
     */
    private CollectActivity open(boolean fix) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        if (fix) shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(l.getProvider(), l);
        tapText(enterApp(), "旅游信息收集");
        return next(CollectActivity.class);
    }

    /**
     * Fills title, name, phone and content in that order; a fifth value is ignored, which lets the
     * validation test keep the expected toast in the same array.
     */
    private void fill(Activity a, String... v) {
        int[] ids = {R.id.fragment_collect_et_title, R.id.fragment_collect_et_name, R.id.fragment_collect_et_phone, R.id.fragment_collect_et_content};
        for (int i = 0; i < 4; i++) ((EditText) find(a, ids[i])).setText(v[i]);
    }

    /** Picks the second cached scenic spot; returns its name. */
    private String scenic(Activity a) throws Exception {
        click(find(a, R.id.fragment_collect_tv_scenic));
        View dlg = lastDialog().getWindow().getDecorView();
        RadioGroup rg = (RadioGroup) dlg.findViewById(R.id.rg_dialog_rg);
        // The dialog must offer one radio button per cached scenic row.
        JSONArray cached = new org.json.JSONObject(SpFile.getString("scenicList4Collection")).getJSONArray("rows");
        assertEquals(cached.length(), rg.getChildCount());
        rg.check(101316);
        click(dlg.findViewById(R.id.btn_dialog_rb_ok));
        // The name of cached row 1 is what the list row must later show as sname.
        return cached.getJSONObject(1).getString("name");
    }

    private Intent started(Activity a) throws Exception {
        // Waits up to 500 × 10 ms, about 5 s, for a start-for-result, since a worker thread
        // launches it.
        for (int i = 0; i < 500 && shadowOf(a).peekNextStartedActivityForResult() == null; i++) Thread.sleep(10);
        Thread.sleep(200); // the camera is started from a worker thread, which still adjusts the intent
        // Pops one start off the application's queue, so that it does not reach later next or
        // getNextStartedActivity checks.
        shadowOf(app()).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private File pickImage(Activity a) throws Exception {
        File f = write(new File(app().getCacheDir(), "a.png"));
        ((GridView) find(a, R.id.fragment_collect_mgv_images)).performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(started(a), -1, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    private static File write(File f) throws Exception {
        // One byte is enough for the file to exist and be non-empty.
        new FileOutputStream(f).write(1);
        return f;
    }

    private ListView list(Activity a) {
        return ((PullToRefreshListView) find(a, R.id.collect_list)).getRefreshableView();
    }

    private void touch(View v, int action) {
        // All touches land at (1, 1) inside the view with zero time stamps.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private CollectFragment4Commit form(CollectActivity a) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the form on page 0.
        return (CollectFragment4Commit) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.collect_viewpager + ":0");
    }

    /** Records a video with the camera that the video tile starts; returns the tile. */
    private ImageView recordVideo(Activity a) throws Exception {
        ImageView ivVideo = (ImageView) find(a, R.id.fragment_collect_iv_video);
        click(ivVideo);
        Intent cam = started(a);
        // The file is written where the camera intent's EXTRA_OUTPUT asks, as a camera app would.
        String video = write(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())).getPath();
        // A registered frame lets the thumbnail be pulled from the video, so the tile shows a
        // bitmap afterwards.
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(cam, -1, new Intent());
        return ivVideo;
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Drags the list down from its top past the pull threshold and lets go. */
    private void pull(View list) {
        // Vertical steps from 20 to 600 at x = 100, then release at 600, so the drag passes the
        // pull threshold.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 80},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
        settle();
    }

    @Test
    public void reportWithAttachmentsAppearsAtTopOfList() throws Exception {
        CollectActivity a = open(true);
        fill(a, "游客受伤", "李明", "13912345678", "栈道湿滑");
        String scenic = scenic(a);
        pickImage(a);
        // A BitmapDrawable on the tile shows that the video thumbnail was loaded.
        assertTrue(recordVideo(a).getDrawable() instanceof BitmapDrawable);

        CollectFragment4Commit f = form(a);
        View ivAudio = find(a, R.id.fragment_collect_iv_audio);
        touch(ivAudio, MotionEvent.ACTION_DOWN);
        // Real time is needed because the counter ticks about once a second off the main looper;
        // 1300 ms lets it tick at least once.
        Thread.sleep(1300);
        settle();
        assertTrue(f.tvAudioAnim.getText().toString().matches("时长: \\d+″")); // seconds counter
        touch(ivAudio, MotionEvent.ACTION_UP);
        java.lang.reflect.Field audio = CollectFragment4Commit.class.getDeclaredField("audioFile");
        audio.setAccessible(true);
        write((File) audio.get(f)); // what the recorder writes on a device
        // The release is sent again now that the recorder's file exists, and the play/delete popup
        // must then be showing.
        touch(ivAudio, MotionEvent.ACTION_UP);
        assertTrue(f.audioPopupWindow.isShowing()); // play / delete

        click(find(a, R.id.fragment_collect_btn_commit));
        assertTrue(ShadowToast.showedToast(OK));
        // After a success, the scenic button is reset to its placeholder.
        assertEquals("请选择", ((Button) find(a, R.id.fragment_collect_tv_scenic)).getText().toString());
        // The pager moves to the list on page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) find(a, R.id.collect_viewpager)).getCurrentItem());
        // Position 1 is the newest report, right after the list's header.
        Map<String, Object> top = (Map<String, Object>) list(a).getItemAtPosition(1);
        assertEquals("游客受伤" + scenic, "" + top.get("title") + top.get("sname"));
        GridView media = (GridView) list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.item_message_gridview);
        assertEquals(3, media.getCount()); // photo, video, audio
        // Tile 0 is the photo and opens the picture viewer; tile 1 is the video and opens the
        // player.
        click(media.getAdapter().getView(0, null, media).findViewById(R.id.iv));
        next(PictureActivity.class);
        click(media.getAdapter().getView(1, null, media).findViewById(R.id.iv));
        next(PlayVideoActivity.class);
    }

    @Test
    public void validationToastsComeInOrder() throws Exception {
        CollectActivity a = open(false);
        // Each step adds one more valid field, so the next check in line fails; for example {"t",
        // "n", "123", "c"} passes the empty checks and fails on the phone format.
        String[][] steps = {{"", "", "", "", "上报标题不能为空"}, {"t", "", "", "", "上报人姓名不能为空"},
                {"t", "n", "", "", "上报联系方式不能为空"}, {"t", "n", "123", "", "上报内容不能为空"},
                {"t", "n", "123", "c", "请输入正确的联系方式"}, {"t", "n", "13912345678", "c", "景区不能为空"}};
        for (String[] s : steps) {
            fill(a, s);
            click(find(a, R.id.fragment_collect_btn_commit));
            assertEquals(s[4], lastToast());
        }
        // With every field valid and a spot chosen, only the missing location fix remains.
        scenic(a);
        fill(a, "t", "n", "13912345678", "c");
        click(find(a, R.id.fragment_collect_btn_commit));
        assertEquals("无法定位，请检查", lastToast());
    }

    @Test
    public void failedUploadStopsTheChain() throws Exception {
        CollectActivity a = open(true);
        fill(a, "失败", "n", "13712345678", "c");
        scenic(a);
        // Deleting the picked file makes its upload fail, which must stop the whole submit.
        pickImage(a).delete(); // its upload fails
        click(find(a, R.id.fragment_collect_btn_commit));
        assertFalse(ShadowToast.showedToast(OK)); // nothing posted, the form stays
        assertEquals("失败", ((EditText) find(a, R.id.fragment_collect_et_title)).getText().toString());
    }

    @Test
    public void audioRecordingStopsOnceAtTwoMinutes() throws Exception {
        CollectActivity a = open(true);
        CollectFragment4Commit f = form(a);
        View ivAudio = find(a, R.id.fragment_collect_iv_audio);
        touch(ivAudio, MotionEvent.ACTION_DOWN);
        java.lang.reflect.Field ticks = CollectFragment4Commit.class.getDeclaredField("i");
        ticks.setAccessible(true);
        // The counter is set just under the limit, so the next tick hits 120 s.
        ticks.setInt(f, 119); // held for 119 s
        Thread.sleep(1300);
        settle();
        assertEquals("录制音频最大时长2分钟", lastToast());
        assertFalse(f.audioRecordPopupWindow.isShowing());
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(1300);
        settle();
        // The counter is back at 0 and no further toast appears, so the limit fired only once and
        // the timer stopped.
        assertEquals(0, ticks.getInt(f)); // the timer is stopped
        assertEquals(toasts, ShadowToast.shownToastCount());
        touch(ivAudio, MotionEvent.ACTION_UP);
        // Releasing after the limit still keeps the recording and offers it for playback.
        assertTrue(f.audioPopupWindow.isShowing()); // the recording is kept
    }

    @Test
    public void deletedVideoIsNotUploaded() throws Exception {
        CollectActivity a = open(true);
        fill(a, "删除视频", "n", "13712345678", "c");
        scenic(a);
        click(recordVideo(a));
        // Tapping the video tile opens its popup, and its delete button removes the clip before
        // submitting.
        click(form(a).videoPopupWindow.getContentView().findViewById(R.id.btn_delete_video));
        click(find(a, R.id.fragment_collect_btn_commit));
        assertTrue(ShadowToast.showedToast(OK));
    }

    @Test
    public void resubmitAfterNoFixSendsThePhotoOnce() throws Exception {
        CollectActivity a = open(false);
        fill(a, "重新提交", "n", "13712345678", "c");
        scenic(a);
        pickImage(a);
        click(find(a, R.id.fragment_collect_btn_commit));
        assertEquals("无法定位，请检查", lastToast());
        // A simulated fix lets the second submit go through.
        locations().simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        click(find(a, R.id.fragment_collect_btn_commit));
        assertTrue(ShadowToast.showedToast(OK));
        // The photo field lists one path, so the photo picked before the failed submit is not sent
        // a second time.
        assertEquals(1, ("" + ((Map<?, ?>) list(a).getItemAtPosition(1)).get("photo")).split(",").length);
    }

    @Test
    public void leavingTheFormStopsLocationUpdates() {
        tapText(enterApp(), "旅游信息收集");
        int before = locations().getLocationUpdateListeners().size();
        ActivityController<CollectActivity> c = Robolectric.buildActivity(CollectActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        // Setting up the form registers one location listener, and destroying it must remove that
        // listener.
        assertEquals(before + 1, locations().getLocationUpdateListeners().size());
        c.pause().stop().destroy();
        assertEquals(before, locations().getLocationUpdateListeners().size());
    }

    @Test
    public void pullDownSpinnerStopsOnFailureAndOnFirstRows() throws Exception {
        Activity home = enterApp();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so it can be put back later.
        NetworkInfo net = cm.getActiveNetworkInfo();
        offline(app());
        tapText(home, "旅游信息收集");
        CollectActivity a = next(CollectActivity.class);
        click(find(a, R.id.collect_rb_1));
        View p = find(a, R.id.collect_list);
        // Offline, the list tab shows the no-network tip instead of rows.
        assertTrue(find(a, R.id.ll_tip_no_network).isShown());
        pull(p);
        // A failed pull must stop the spinner rather than leave it running.
        assertFalse(((PullToRefreshListView) p).isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(net);
        pull(p);
        assertFalse(((PullToRefreshListView) p).isRefreshing());
        // Once back online, the pull loads rows and the spinner also stops.
        assertFalse(rows(p, "title").isEmpty());
    }

    @Test
    public void mediaTilesOpenTheirImageAndReleaseTheirPlayers() throws Exception {
        Activity a = enterApp();
        // Three media tiles and a photo list holding only p.png, so tile 2 maps to photo index 0.
        ImageAdapter tiles = new ImageAdapter(a, new ArrayList<>(Arrays.asList("v.mp4", "a.mp3", "p.png")), new ArrayList<>(Arrays.asList("p.png")));
        GridView g = new GridView(a);
        click(tiles.getView(2, null, g).findViewById(R.id.iv));
        // The viewer gets the index within the photo list, not the tile index.
        assertEquals(0, next(PictureActivity.class).getIntent().getIntExtra("position", -1));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every player reports a 1000 ms duration, so idling 1000 ms plays it to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View audio = tiles.getView(1, null, g).findViewById(R.id.iv);
        click(audio);
        click(audio);
        // The second tap ends the first player before the second one starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState()); // no overlap
        idleFor(1000);
        // The second player is released once its playback is over.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState()); // released at its end
    }

    /** The message adapter shows a row's photo area only when the row has photos. */
    @Test
    public void messageRowsShowPhotoAreaOnlyWithPhotos() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        // One row has a real photo path and one has the no-photo marker.
        for (String photo : new String[]{"/upload/s1.png", "无"}) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("photo", photo);
            rows.add(row);
        }
        MessageAdapter adapter = new MessageAdapter(a, rows);
        ListView parent = new ListView(a);
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.item_message_ll_images).getVisibility());
        // The no-photo row's image area is GONE, not just INVISIBLE.
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.item_message_ll_images).getVisibility());
    }
}
