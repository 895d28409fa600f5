/*
 * Two-tab screen for tourism information: a ViewPager holds the report page and the list page, and
 * two radio buttons stay in step with it both ways. After a report succeeds, commitSuccessCallBack
 * moves to the list and broadcasts a refresh request. It also handles the no-network tip and
 * forwards activity results to the image picker.
 */
package com.dravevel.android.emergentpro.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.android.daqsoft.emergent.R;

import z.com.systemutils.BaseActivityFragmentBase;
import z.com.systemutils.PhoneUtils;

/**
 * 功能：旅游信息收集（信息上报 / 信息列表 两个页签）
 */
public class CollectActivity extends BaseActivityFragmentBase {
    private ViewPager viewPager;
    private RadioButton rbCommit, rbList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContent(R.layout.activity_collect);
        super.setBaseInfo("旅游信息收集", true, "", null);

        viewPager = (ViewPager) findViewById(R.id.collect_viewpager);
        rbCommit = (RadioButton) findViewById(R.id.collect_rb_0);
        rbList = (RadioButton) findViewById(R.id.collect_rb_1);
        rbCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        rbList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
        // FragmentPagerAdapter calls getItem only when a page has no existing fragment, so each
        // tab's fragment is created once per fragment manager and then reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new CollectFragment4Commit() : new CollectFragment4List();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? rbCommit : rbList).setChecked(true);
            }
        });
    }

    /**
     * 上报成功：切到列表并通知列表刷新
     */
    public void commitSuccessCallBack() {
        viewPager.setCurrentItem(1, true);
        // The list refreshes only where a receiver is registered for this exact action string, so
        // both sides must use the same spelling.
        sendBroadcast(new Intent("ACTION_REFREASH_COLLECTIONLIST"));
    }

    /**
     * 列表页的无网络提示（布局里的 onClick）
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tip_no_network:
                PhoneUtils.href2Setting();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选图的结果交给图片选择器
        PhoneUtils.onPickResult(requestCode, resultCode, data);
    }
}
