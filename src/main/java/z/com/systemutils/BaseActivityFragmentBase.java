/*
 * FragmentActivity counterpart of BaseActivity, with the same registration in the application's
 * activity collection and the same running-context update. Its layout never scrolls and its title
 * bar never shows a menu icon.
 */
package z.com.systemutils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * FragmentActivity 的页面基类，同 BaseActivity
 */
public class BaseActivityFragmentBase extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitMainApplication.allACTIVITY.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume overwrites the shared running context, so it names whichever activity
        // resumed last.
        InitMainApplication.RUNNINGContext = this;
    }

    @Override
    protected void onDestroy() {
        while (InitMainApplication.allACTIVITY.remove(this)) ;
        super.onDestroy();
    }

    public void setContent(int layoutResId) {
        TitleBar.setContent(this, layoutResId, false);
    }

    public void setBaseInfo(String title, boolean showBack, String menuText, View.OnClickListener menuListener) {
        TitleBar.setBaseInfo(this, title, showBack, menuText, menuListener, 0);
    }
}
