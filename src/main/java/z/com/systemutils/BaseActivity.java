/*
 * Base activity that registers itself in the application's global activity collection from
 * creation until destruction. It records itself as the running context on each resume, and hands
 * layout and title bar setup to TitleBar. On destroy the loop removes every copy of this activity
 * from the collection, not just the first.
 */
package z.com.systemutils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 页面基类：标题栏 + 页面布局
 */
public class BaseActivity extends Activity {
    private int menuIcon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitMainApplication.allACTIVITY.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InitMainApplication.RUNNINGContext = this;
    }

    @Override
    protected void onDestroy() {
        while (InitMainApplication.allACTIVITY.remove(this)) ;
        super.onDestroy();
    }

    public void setContent(int layoutResId) {
        setContent(layoutResId, false);
    }

    /** scroll：页面放在 ScrollView 里 */
    public void setContent(int layoutResId, boolean scroll) {
        TitleBar.setContent(this, layoutResId, scroll);
    }

    /** 右边菜单按钮的图标，在 setBaseInfo 之前调用 */
    public void setMenuIcon(int drawableRes) {
        // Only stored here; it takes effect when setBaseInfo passes it to TitleBar.
        menuIcon = drawableRes;
    }

    public void setBaseInfo(String title, boolean showBack, String menuText, View.OnClickListener menuListener) {
        TitleBar.setBaseInfo(this, title, showBack, menuText, menuListener, menuIcon);
    }
}
