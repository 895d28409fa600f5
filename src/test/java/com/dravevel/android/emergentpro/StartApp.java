package com.dravevel.android.emergentpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.android.emergentpro.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (see README): starts the backend replacement and the video-platform stand-in,
 * launches the app from its launcher activity and follows every activity it starts, acting through
 * the steps of -Dsteps (separated by ';'): tap:TEXT|ID, type:ID=TEXT, enter:ID, phone:NUMBER (the
 * device check's dialog), back, wait:MS, gps:LAT,LON (the device's location), pick:FILE (answers the
 * gallery or camera that the app started). After each step it prints the top activity and the visible
 * texts, and saves a screenshot under target/screens/. Intents that leave the app are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;
    private int toasts;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        if (steps.trim().isEmpty()) {
            // Without -Dsteps, answers the device check and waits 3 s.
            steps = "phone:" + APPROVED_PHONE + ";wait:3000";
        }
        // A location exists before launch so the app finds one on start.
        locate(30.66, 104.06);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app().getPackageName(), SplashActivity.class.getName());
        // The stack mirrors the app's activities; its head is the top one.
        stack.push(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        follow();
        report("start");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                follow();
                report(step.trim());
            }
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void act(String step) throws Exception {
        // Everything after the first ':' is the argument, so it may contain further colons.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View v = view(arg);
            if (v == null) {
                throw new AssertionError("nothing shows " + arg);
            }
            click(target(v));
        } else if (step.startsWith("type:")) {
            // The id ends at the first '='; the rest, including further '=', is typed.
            type((EditText) view(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("enter:")) {
            enter(view(arg));
        } else if (step.startsWith("phone:")) {
            // Assumes the device-check dialog is the latest dialog.
            answerDialog(lastDialog(), arg);
        } else if (step.equals("back")) {
            AlertDialog dialog = lastDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            } else {
                top().onBackPressed();
            }
            settle();
        } else if (step.startsWith("wait:")) {
            idleFor(Long.parseLong(arg));
        } else if (step.startsWith("gps:")) {
            String[] at = arg.split(",");
            locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        } else if (step.startsWith("pick:")) {
            pick(new File(arg).getAbsoluteFile());
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Gives the device a last-known location on the GPS and the network provider, as a phone has. */
    private void locate(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
        settle();
    }

    /**
     * Answers the last activity started for a result outside the app with the file, as the other app
     * would: a camera (EXTRA_OUTPUT) writes it there first, a gallery hands back its Uri.
     */
    private void pick(File file) throws Exception {
        IntentForResult asked = null;
        // Drains every pending request; the last one addressed outside the app is answered.
        for (IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            if (appActivity(r.intent) == null) {
                asked = r;
            }
        }
        if (asked == null || !file.isFile()) {
            throw new AssertionError(asked == null ? "nothing outside the app waits for a result" : "no file " + file);
        }
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        if (output != null) {
            // A camera writes to the Uri it was given and hands back an empty result.
            Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // the device's media framework reads a frame of what the camera wrote
            byte[] bytes = Files.readAllBytes(file.toPath());
            Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (frame != null) {
                // Files that don't decode as images get no frame.
                ShadowMediaMetadataRetriever.addFrame(output.getPath(), 1, frame);
            }
        } else {
            result.setData(Uri.fromFile(file));
        }
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, result);
        settle();
    }

    /**
     * What tap:ID taps: the view, unless it is a list or grid (its first row or cell) or neither it nor a
     * parent takes clicks (its first shown clickable child).
     */
    private View target(View v) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Child index of the first data row: header count minus first visible position, since
            // children start at the first visible row.
            View row = list.getChildAt((list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) - list.getFirstVisiblePosition());
            return row != null ? row : v;
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || p.hasOnClickListeners()) {
                // The view itself is kept; click() walks up to the clickable parent.
                return v;
            }
        }
        View child = clickableChild(v);
        // Recurses so a list found inside gets its first row tapped.
        return child != null ? target(child) : v;
    }

    private static View clickableChild(View v) {
        if (!onScreen(v)) {
            return null;
        }
        if (v.isClickable() || v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickableChild(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's activity class that the intent names, or null when it leaves the app. */
    private static Class<? extends Activity> appActivity(Intent intent) {
        try {
            return intent.getComponent() == null ? null
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A view of the top window (dialog or popup first) by id name or shown text. */
    private View view(String key) {
        int id = app().getResources().getIdentifier(key, "id", app().getPackageName());
        List<View> roots = roots();
        // Searches the topmost window first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            // Id lookup first; if that finds nothing shown, the key is taken as shown text.
            View v = id != 0 ? roots.get(i).findViewById(id) : null;
            if (v == null || !v.isShown()) {
                v = findText(roots.get(i), key);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Builds each activity the app started, drops finished ones and hands back their results. */
    private void follow() {
        while (true) {
            settle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            if (started != null) {
                Class<? extends Activity> cls = appActivity(started);
                if (cls == null) {
                    // Outside intents are only printed; no activity is built for them.
                    System.out.println("(outside the app) " + started.toInsecureString());
                    continue;
                }
                if (top().isFinishing()) {
                    // A finishing top is destroyed now; otherwise it stays below the new one,
                    // stopped.
                    stack.pop().pause().stop().destroy();
                } else {
                    stack.peek().pause().stop();
                }
                stack.push(Robolectric.buildActivity(cls, started).setup());
                current = top();
                continue;
            }
            // The last activity is never popped, so top() always has something to return.
            if (top().isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                ShadowActivity finished = shadowOf(done.get());
                done.pause().stop().destroy();
                if (finished.getResultIntent() != null) {
                    // The result goes to the activity below, keyed by the finished activity's own
                    // intent.
                    shadowOf(top()).receiveResult(done.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                stack.peek().start().resume();
                current = top();
                continue;
            }
            // Reached when nothing else was started and the last activity has finished.
            if (top().isFinishing()) {
                System.out.println("the app closed");
            }
            finishPageLoads(top().getWindow().getDecorView());
            return;
        }
    }

    /**
     * Robolectric's WebView loads nothing: a local page it was asked for is reported loaded, with the
     * title of its file, as a device's WebView would (its scripts still don't run).
     */
    private void finishPageLoads(View v) {
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            // The tag records the handled URL so each load is reported once.
            if (url != null && url.startsWith("file:///android_asset/") && !url.equals(web.getTag())) {
                web.setTag(url);
                String page = url.substring(22).replaceAll("[?#].*", "");
                try (java.util.Scanner in = new java.util.Scanner(app().getAssets().open(page), "UTF-8")) {
                    java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>")
                            .matcher(in.useDelimiter("\\A").next());
                    if (shadowOf(web).getWebChromeClient() != null) {
                        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                        if (title.find()) {
                            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
                        }
                    }
                } catch (java.io.IOException e) {
                    System.out.println("no page " + page);
                }
                if (shadowOf(web).getWebViewClient() != null) {
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                }
                settle();
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The top activity's window, then the dialogs and popups shown over it. */
    private List<View> roots() {
        // Every window the app shows, read through reflection because it is not public.
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (ActivityController<? extends Activity> c : stack) {
            // The activities' own windows are dropped; the top one is put back first below.
            views.remove(c.get().getWindow().getDecorView());
        }
        views.removeIf(v -> !v.isShown());
        views.add(0, top().getWindow().getDecorView());
        return views;
    }

    private void report(String step) throws Exception {
        // images load on the image library's own threads; a worker thread may still start an activity
        Thread.sleep(500);
        follow();
        View decor = top().getWindow().getDecorView();
        // At least 1×1 because a view not yet laid out has size 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // frames: scrolling pagers and lists finish their animation while they are drawn
        for (int frame = 0; frame < 20; frame++) {
            // 20 frames of 25 ms advance the clock 500 ms in total.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            decor.draw(canvas);
        }
        System.out.println("==== " + step + " -> " + top().getClass().getName() + (top().isFinishing() ? " (closed)" : ""));
        for (View root : roots()) {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("  [" + root.getClass().getSimpleName() + "] " + String.join(" | ", texts));
        }
        // Only the latest toast is printed, even when several came since the last step.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (View root : roots()) {
            if (root != decor && root.getWidth() > 0) {
                // Each dialog or popup is drawn centred over a dimmed screen.
                canvas.drawColor(Color.argb(100, 0, 0, 0));
                canvas.save();
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // E.g. shot 3 with step "tap:Log in" is saved as 03-tap_Log_in.png; characters not allowed
        // in file names and whitespace become '_'.
        File file = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[\\\\/:*?\"<>|\\s]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file);
    }

    /** Shown and at least partly inside the window (not a pager's offscreen page). */
    private static boolean onScreen(View v) {
        // getGlobalVisibleRect is false when the view is entirely clipped.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static void texts(View v, List<String> out) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            // An empty field shows its hint in parentheses.
            if (t.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (!t.isEmpty()) {
                out.add(t.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
