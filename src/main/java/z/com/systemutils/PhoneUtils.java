/*
 * Static helpers for pages: starting another page with a transition, opening settings, dp-to-pixel
 * conversion, a multi-image picker grid, cache clearing, an update check, closing all open pages
 * and reading the last known location. The picker keeps its selection in static fields, so it
 * serves one grid at a time. openOfselectMulpicsInit binds the grid and callback, the hosting page
 * must pass onActivityResult on to onPickResult, and each change refreshes the grid and reports
 * the comma-joined paths. Several helpers read the foreground page or the application Context from
 * InitMainApplication, so those must be set first.
 */
package z.com.systemutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.dravevel.sample.zskuangjia.R;
import z.com.systemutils.Thread.AsynPost;
import z.com.systemutils.Thread.CompleteFuncData;
import z.ui.extend.MGridView;
import z.ui.extend.ShowDialog;

/**
 * 手机相关的常用操作
 */
public class PhoneUtils {
    /** 选图片的请求码 */
    public static final int PICK_IMAGE = 0x5101;
    /** 给本地网页用的数据 */
    public static final Map<String, String> htmlData = new HashMap<String, String>();

    // 多图选择
    private static int picMax = 10;
    /**
     * Selected local file paths in pick order, shared by the adapter, the click listeners and
     * onPickResult.
     */
    private static final ArrayList<String> picPaths = new ArrayList<String>();
    /**
     * Page that receives picker results; onPickResult ignores results until this is set.
     */
    private static Activity picActivity;
    private static BaseAdapter picAdapter;
    /**
     * Receives the comma-joined path list after each add or removal.
     */
    private static CompleteFuncData picCallBack;

    /**
     * 打开 target 所属的页面（只用它的类），code 为转场效果（见 setTexiao）
     */
    public static void hrefActivity(final Activity from, final Activity target, final Bundle extras, final int code) {
        // Calls from other threads are re-posted to the main thread and return at once, so the
        // page start and its transition run there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hrefActivity(from, target, extras, code);
                }
            });
            return;
        }
        // Only the class of target is used; the instance passed in is not itself started.
        Intent intent = new Intent(from, target.getClass());
        if (extras != null) intent.putExtras(extras);
        from.startActivity(intent);
        // The transition call comes right after startActivity so that it applies to this switch.
        setTexiao(from, code);
    }

    /**
     * Same as the four-argument form, with no extras.
     */
    public static void hrefActivity(Activity from, Activity target, int code) {
        hrefActivity(from, target, null, code);
    }

    /**
     * 轮播图：autoPlay 自动翻页，showDots 显示圆点，圆点宽高、圆点栏高度、圆点间距（dp），id 为轮播的唯一 id
     */
    public static void setImagesPageView2(PicsandcirclePageView v, String[] urls, boolean autoPlay, boolean showDots,
                                          int dotNormalRes, int dotSelectRes, int dotWidth, int dotHeight,
                                          int dotsHeight, int dotMargin, ViewpageLookfunClickinterface click, int id) {
        // Only forwards to the view; units and auto-play behaviour are set in
        // PicsandcirclePageView.setImages.
        v.setImages(urls, autoPlay, showDots, dotNormalRes, dotSelectRes, dotWidth, dotHeight, dotsHeight, dotMargin, click, id);
    }

    /** 打开系统的网络设置 */
    public static void href2Setting() {
        // Uses the foreground page as the Context; if that is unset, this throws
        // NullPointerException.
        InitMainApplication.RUNNINGContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 1.5
        // gives 15.5, which becomes 15, and at density 2.75 gives 28.0, which becomes 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 多图选择：清空已选的图片 */
    public static void doInitselectMulpicsInit(int max) {
        // Resets the limit and clears the shared list; no adapter refresh or callback happens
        // here, so call it before binding a grid.
        picMax = max;
        picPaths.clear();
    }

    /**
     * 多图选择：在 grid 里显示已选图片和 "添加" 格子（cellSize、spacing 为 dp），
     * 选择或长按删除后把路径用逗号连起来交给 callBack
     */
    public static void openOfselectMulpicsInit(int max, final Activity activity, MGridView grid, int num, int cellSize,
                                               boolean b1, boolean b2, List<String> list, int spacing,
                                               CompleteFuncData callBack) {
        // Overwrites the shared picker state, so later results go to the page, grid and callback
        // of the most recent call.
        picMax = max;
        picActivity = activity;
        picCallBack = callBack;
        // Cell size in pixels, used both as the column width and as each image's square size.
        final int size = dip2px(activity, cellSize);
        grid.setColumnWidth(size);
        // AUTO_FIT places as many columns of this width as the grid's width allows.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setHorizontalSpacing(dip2px(activity, spacing));
        grid.setVerticalSpacing(dip2px(activity, spacing));
        picAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Adds one "add" cell while below the limit; e.g. with max 3, two picks give 3
                // cells (2 pictures plus add) and three picks give 3 picture cells with no add
                // cell.
                return picPaths.size() + (picPaths.size() < picMax ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position < picPaths.size() ? picPaths.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = new ImageView(activity);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (position < picPaths.size()) {
                    Glide.with(activity).load(new File(picPaths.get(position))).into(iv);
                } else {
                    // The position just after the last picture is the add cell.
                    iv.setImageResource(R.drawable.add_image);
                }
                return iv;
            }
        };
        grid.setAdapter(picAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell opens the system content picker; taps on pictures do nothing.
                if (position == picPaths.size() && picPaths.size() < picMax) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The result returns to this activity's onActivityResult with PICK_IMAGE,
                    // which must pass it on to onPickResult.
                    activity.startActivityForResult(intent, PICK_IMAGE);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the add cell is not consumed; removing a picture shifts the
                // later ones down one position.
                if (position >= picPaths.size()) return false;
                picPaths.remove(position);
                picChanged();
                return true;
            }
        });
    }

    /** 选图片的结果（由页面的 onActivityResult 调用） */
    public static void onPickResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled picks, missing data, picks made before a grid is
        // bound, and picks once the limit is reached.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || picActivity == null || picPaths.size() >= picMax) return;
        String path = pickedPath(picActivity, data.getData());
        // A pick whose path cannot be resolved or copied is dropped without notice.
        if (path == null) return;
        picPaths.add(path);
        picChanged();
    }

    private static void picChanged() {
        // The adapter and callback are set by openOfselectMulpicsInit; if a change happens before
        // that, this throws NullPointerException.
        picAdapter.notifyDataSetChanged();
        // Example: two picks give "/a.jpg,/b.jpg", and an empty selection gives an empty string.
        picCallBack.success(TextUtils.join(",", picPaths));
    }

    /** 图片的本地路径：file://、媒体库的 DATA 列，否则复制到缓存目录 */
    private static String pickedPath(Context ctx, Uri uri) {
        // A file URI already names a local path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try {
            // Content URIs from the media store may expose the file path in the DATA column.
            Cursor c = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null) {
                try {
                    int i = c.getColumnIndex(MediaStore.Images.Media.DATA);
                    // An empty or missing DATA value falls through to copying the content.
                    if (c.moveToFirst() && i >= 0 && !TextUtils.isEmpty(c.getString(i))) return c.getString(i);
                } finally {
                    // Closes the cursor on every path, including the early return.
                    c.close();
                }
            }
        } catch (Exception e) {
            // 没有 DATA 列
        }
        // Last resort: copy the content into the app cache under a time-stamped name, so the
        // returned path points at a readable local file.
        try {
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            File f = new File(ctx.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            // Copies in 8 KB blocks until read returns -1.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            out.close();
            in.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            // Any stream error gives null, and onPickResult then skips the pick.
            return null;
        }
    }

    /** 放数据给本地网页用 */
    public static void putDataToHtml(String key, String value) {
        // A later put with the same key replaces the earlier value.
        htmlData.put(key, value);
    }

    /** 清空页面的计数 */
    public static void clearSocketcount(String key) {
        // Stores the text "0" under the key, e.g. a key built by HelpUtils.getSfromI.
        SpFile.putString(key, "0");
    }

    /** 清空缓存：本地数据、请求缓存和图片缓存 */
    public static void clearCaches(int type) {
        final Context ctx = InitMainApplication.getContext();
        SpFile.clear();
        AsynPost.clearCache();
        // Glide clears its memory cache on the calling thread, which should be the main thread.
        Glide.get(ctx).clearMemory();
        // Glide's disk cache must not be cleared on the main thread, so it runs on a separate
        // thread, and the toast can appear before it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(ctx).clearDiskCache();
            }
        }).start();
        // Universal Image Loader throws if used before init, so its caches are cleared only once
        // it has been initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
        }
        ShowToast.showText("缓存已清空");
    }

    /** 检查新版本，有新版本时提示下载 */
    public static void checkUpdate(int type) {
        // The foreground Context is cast to Activity, because the dialog and the page start need
        // one; any other Context throws ClassCastException.
        final Activity act = (Activity) InitMainApplication.RUNNINGContext;
        // The check address is the configured root plus a relative path from the string resources.
        String url = SplashActivity.propertiesmap.get("rootRUL") + act.getString(R.string.check_update_url);
        // Passing zero minutes turns off the response cache, so every check goes to the network.
        new AsynPost(url, new HashMap<String, String>(), 0, new CompleteFuncData() {
            @Override
            public void success(String result) {
                try {
                    // The failure codes "2" and "3" are not JSON objects, so they fall into the
                    // catch and show the failure toast.
                    JSONObject obj = new JSONObject(result);
                    // The response must contain the fields version and url; if either is missing,
                    // this throws and the failure toast is shown.
                    String version = obj.getString("version");
                    final String apkUrl = obj.getString("url");
                    String now = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
                    // A server version equal to or older than the installed one counts as up to
                    // date.
                    if (compareVersion(version, now) <= 0) {
                        ShowToast.showText("已是最新版本");
                        return;
                    }
                    ShowToast.showText("发现新版本 " + version);
                    ShowDialog.showDialog(act, "发现新版本 " + version, "是否下载新版本?", new CompleteFuncData() {
                        @Override
                        public void success(String r) {
                            // Confirming opens the download address in whichever app handles it.
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                        }
                    });
                } catch (Exception e) {
                    ShowToast.showText("检查更新失败");
                }
            }
        }).execute();
    }

    /** 按数字比较版本号，如 1.10 > 1.9 */
    private static int compareVersion(String a, String b) {
        // split takes a regular expression, so the dot is escaped.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; for "1.10" against "1.9" the
            // second parts give 10 - 9 = 1, so 1.10 is newer. A part that is not a number throws
            // NumberFormatException, and checkUpdate's catch reports it as a failed check.
            int d = Integer.parseInt(i < x.length ? x[i].trim() : "0") - Integer.parseInt(i < y.length ? y[i].trim() : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    /** 退出：关闭所有打开的页面 */
    public static void closeApp() {
        // Loops over a copy, so the shared list can change during finish() without a
        // ConcurrentModificationException.
        for (Activity a : new ArrayList<Activity>(InitMainApplication.allACTIVITY)) a.finish();
        InitMainApplication.allACTIVITY.clear();
    }

    /** 最近的位置：先网络再 GPS，没有时为 null */
    public static Location getMyLocation(Activity activity, LocationManager lm) {
        try {
            // The network provider is tried first, and GPS only when it has no fix. Without
            // location permission this throws SecurityException, and the method returns null.
            Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return l != null ? l : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    /** 转场效果：0 为右侧推入 */
    public static void setTexiao(Activity activity, int type) {
        // Any other type keeps the system's default transition.
        if (type == 0) activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
