/*
 * Builds the shared page frame: setContent installs the base layout and inflates the page's own
 * layout into its content area, and setBaseInfo fills in the title bar. setContent must run first,
 * because setBaseInfo looks up title views that only the base layout provides.
 */
package z.com.systemutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import z.com.dravevel.sample.zskuangjia.R;

/**
 * BaseActivity 和 BaseActivityFragmentBase 共用的标题栏
 */
final class TitleBar {

    /** 标题栏下放页面布局，scroll 时外面包一层 ScrollView */
    static void setContent(Activity a, int layoutResId, boolean scroll) {
        a.setContentView(R.layout.z_base_activity);
        ViewGroup parent = (ViewGroup) a.findViewById(R.id.z_main_fl_content);
        if (scroll) {
            ScrollView sv = new ScrollView(a);
            // Fill viewport stretches short content to the full height.
            sv.setFillViewport(true);
            parent.addView(sv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent = sv;
        }
        // Inflating into parent, or into the ScrollView, places the page below the title bar; a
        // ScrollView accepts only one direct child.
        a.getLayoutInflater().inflate(layoutResId, parent, true);
    }

    /** 标题、返回按钮、右边菜单（有文字，或有图标和点击事件时显示） */
    static void setBaseInfo(final Activity a, String title, boolean showBack, String menuText,
                            View.OnClickListener listener, int menuIcon) {
        ((TextView) a.findViewById(R.id.z_main_tv_top_title)).setText(title);
        Button back = (Button) a.findViewById(R.id.z_main_btn_top_back);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the current page.
                a.finish();
            }
        });
        Button menu = (Button) a.findViewById(R.id.z_main_btn_top_menu);
        boolean hasText = menuText != null && menuText.length() > 0;
        menu.setText(hasText ? menuText : "");
        menu.setCompoundDrawablesWithIntrinsicBounds(menuIcon, 0, 0, 0);
        // Example: the text "Save" shows the button, while no text plus an icon but no listener
        // hides it.
        menu.setVisibility(hasText || (menuIcon != 0 && listener != null) ? View.VISIBLE : View.GONE);
        menu.setOnClickListener(listener);
    }
}
