/*
 * Static helpers that show an input dialog or a confirm dialog, always building them on the main
 * thread so callers on any thread can use them. The input dialog uses
 * InitMainApplication.RUNNINGContext and reports the typed text through success or a cancel-button
 * press through cancle. The confirm dialog uses the given activity and calls success with an empty
 * string only for the positive button.
 */
package z.ui.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import z.com.systemutils.InitMainApplication;
import z.com.systemutils.Thread.CompleteFuncData;
import z.com.systemutils.Thread.YCompleteFuncData;

/**
 * 通用对话框：输入框对话框、确认对话框
 */
public class ShowDialog {

    /**
     * 输入框对话框，显示在当前运行的页面上
     * @param hint 输入框提示
     * @param text 输入框初始内容
     * @param other 预留
     * @param cancelable 是否可按返回键取消
     */
    public static void showEditDialog(final String title, final String message, final String hint, final String text, String other,
            final boolean cancelable, final YCompleteFuncData func) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable runs, so a posted call uses the context current at that
                // moment.
                Context ctx = InitMainApplication.RUNNINGContext;
                final EditText et = new EditText(ctx);
                et.setHint(hint);
                et.setText(text);
                // Only the two buttons call func, so leaving a cancelable dialog with the back key
                // calls neither success nor cancle.
                new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setView(et).setCancelable(cancelable)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                func.success(et.getText().toString());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                func.cancle();
                            }
                        }).show();
            }
        });
    }

    /**
     * 确认对话框，只有点“确定”才回调
     */
    public static void showDialog(final Activity act, final String title, final String msg, final CompleteFuncData func) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act).setTitle(title).setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                func.success("");
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    private static void runOnUi(Runnable r) {
        // On the main thread the runnable runs at once; otherwise it is posted to the main looper
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
