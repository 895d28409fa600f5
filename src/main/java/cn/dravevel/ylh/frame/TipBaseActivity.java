/*
 * Adds a five-argument setBaseInfo that ignores isTip and delegates to BaseActivity's
 * four-argument version, so the title bar looks the same either way.
 */
package cn.dravevel.ylh.frame;

import android.view.View;

import z.com.systemutils.BaseActivity;

/**
 * 带提示标记的标题栏页面
 */
public class TipBaseActivity extends BaseActivity {

    /**
     * @param isTip 提示标记（预留，标题栏照常显示）
     */
    public void setBaseInfo(String title, boolean showBack, String menuText, boolean isTip, View.OnClickListener listener) {
        setBaseInfo(title, showBack, menuText, listener);
    }
}
