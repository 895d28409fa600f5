/*
 * Keeps at most one loading dialog for the whole app in static fields and counts it down once a
 * second on the main thread. show builds a plain TextView dialog with the message and the
 * remaining seconds, then schedules tick. Each tick lowers the count; at 0 the failure text
 * replaces the countdown, and the dialog can then be closed by tapping it or tapping outside.
 * Calls made from other threads are re-posted to the main looper. hideDialog cancels the pending
 * tick and clears the shared state.
 */
package z.com.basic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 带秒数倒计时的加载框（同一时间只有一个），倒计时到 0 显示失败文字，点击可关闭
 */
public class ShowCountdownDialog {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Dialog dialog;
    private static Activity owner;
    private static TextView tvMsg;
    private static String strMsg;
    private static String strFail;
    private static int left;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops the chain if the dialog was hidden or dismissed by other means, so a stale
            // tick never writes to an old view.
            if (dialog == null || !dialog.isShowing()) return;
            left--;
            // Example: seconds 3 shows 3, then 2 after one second and 1 after two. At three
            // seconds left reaches 0 and the failure text appears.
            if (left > 0) {
                tvMsg.setText(text());
                handler.postDelayed(this, 1000);
            } else {
                tvMsg.setText(strFail);
                dialog.setCanceledOnTouchOutside(true);
            }
        }
    };

    public static void showDialog(Activity act, String msg, String failMsg, int seconds) {
        show(act, msg, failMsg, seconds, true);
    }

    /** 没有暗背景；已经在显示时沿用 */
    public static void showDialogNoBg(Activity act, String msg, String failMsg, int seconds) {
        show(act, msg, failMsg, seconds, false);
    }

    public static void hideDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                }
            });
            return;
        }
        handler.removeCallbacks(tick);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // 页面已经关闭
            }
        }
        dialog = null;
        owner = null;
    }

    private static void show(final Activity act, final String msg, final String failMsg, final int seconds, final boolean bg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(act, msg, failMsg, seconds, bg);
                }
            });
            return;
        }
        if (act == null || act.isFinishing()) return;
        // Only the no-dim variant reuses a dialog already open for the same activity; the dimmed
        // variant always rebuilds it.
        if (!bg && owner == act && dialog != null && dialog.isShowing()) return;
        // Removes any previous dialog and its pending tick first, so two countdowns never run
        // together.
        hideDialog();
        owner = act;
        strMsg = msg == null ? "" : msg;
        strFail = failMsg;
        left = seconds;
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tvMsg = new TextView(act);
        tvMsg.setId(android.R.id.message);
        tvMsg.setPadding(48, 40, 48, 40);
        tvMsg.setText(text());
        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored before the countdown ends; after it, a tap closes the dialog.
                if (left <= 0) hideDialog();
            }
        });
        dialog.setContentView(tvMsg);
        dialog.setCanceledOnTouchOutside(false);
        if (!bg) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        handler.postDelayed(tick, 1000);
    }

    private static String text() {
        // trim drops the leading spaces when the message is empty, leaving just the count and its
        // unit.
        return (strMsg + "  " + left + "秒").trim();
    }
}
