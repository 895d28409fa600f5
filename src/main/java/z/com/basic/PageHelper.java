/*
 * Starts a new instance of the target's activity class; the passed instance itself is neither
 * reused nor shown.
 */
package z.com.basic;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class PageHelper {

    /**
     * 打开 target 所属的页面（只用它的类）
     */
    public static void startActivity(Activity from, Activity target) {
        from.startActivity(new Intent(from, target.getClass()));
    }
}
