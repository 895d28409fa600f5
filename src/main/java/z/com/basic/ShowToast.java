/*
 * Shows short toasts through the application context, so callers need no activity. One overload
 * takes text and the other takes a string resource id.
 */
package z.com.basic;

import android.widget.Toast;

import z.com.systemutils.InitMainApplication;

/**
 * 提示框，用应用的 Context
 */
public class ShowToast {

    public static void showText(String text) {
        Toast.makeText(InitMainApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showText(int resId) {
        Toast.makeText(InitMainApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
