/*
 * Wraps the home page built by MainActivity in a layout with bottom tabs. After super.onCreate
 * sets the content view, its root is moved into the tab layout's frame. Picking the data tab or
 * the mine tab starts that activity, and coming back resets the selection to home.
 */
package com.dravevel.android.emergentpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.mine.MineActivity;
import com.dravevel.android.emergentpro.realdata.RealDataActivity;

/**
 * 描述：主页面，首页为第一个标签，底部的标签打开实时数据和个人中心
 */
public class TabMainActivity extends MainActivity {
	private RadioButton rbHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把首页的内容放入带底部标签的布局
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Relies on super.onCreate having set a content view; the page must be detached before it
		// can be added to another parent.
		View page = content.getChildAt(0);
		content.removeView(page);
		View tabs = getLayoutInflater().inflate(R.layout.activity_tab_main, content, false);
		((FrameLayout) tabs.findViewById(R.id.tab_main_fl_page)).addView(page);
		content.addView(tabs);
		rbHome = (RadioButton) tabs.findViewById(R.id.tab_main_rb_home);
		((RadioGroup) tabs.findViewById(R.id.tab_main_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tab_main_rb_realdata) {
					startActivity(new Intent(TabMainActivity.this, RealDataActivity.class));
				} else if (checkedId == R.id.tab_main_rb_mine) {
					startActivity(new Intent(TabMainActivity.this, MineActivity.class));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从其他标签返回时回到首页
		rbHome.setChecked(true);
	}
}
