/*
 * Shows three swipeable live-data pages with a radio-button bar and a clock line whose seek bar
 * moves every second. onCreate finds the views, builds the pager adapter with three tabs that each
 * get a Bundle holding a "url" entry, draws the time once and queues a self-reposting Runnable on
 * a main-thread Handler. The buttons and the pager are kept in step by index: clicking button i
 * selects page i, and selecting page i checks button i. onPause removes the queued Runnable and
 * onResume queues it again, so the clock only ticks while the screen is in front.
 */
package com.dravevel.android.emergentpro.realdata;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;

import java.util.ArrayList;

import z.com.basic.DateUtil;
import z.com.systemutils.BaseActivityFragmentBase;
import z.com.systemutils.HelpUtils;

/**
 * 功能：实时数据
 */

public class RealDataActivity extends BaseActivityFragmentBase {
    private ViewPager viewPager;
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private TextView tvTime;
    private String strTime = "";
    private SeekBar sbProgress;
    private Handler handler = new Handler();
    /**
     * Reposts itself 1000 ms after each run, but only while sbProgress is non-null; if showTime
     * throws, the repost is skipped and the ticking stops until onResume queues it again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (sbProgress != null) {
                    showTime();
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContent(R.layout.activity_real_data);
        super.setBaseInfo("实时人数", true, "", null);

        initView();
        InitViewPager();
        showTime();
        handler.postDelayed(runnable, 1000);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.real_data_viewpager);
        tvTime = (TextView) findViewById(R.id.include_tv_time);
        sbProgress = (SeekBar) findViewById(R.id.include_sb_progress);
        // The count of 3 must match the three tabs added in InitViewPager, because list index i is
        // used as page index i in onPageSelected. Ids are looked up by name, "realdata_rb_0" to
        // "realdata_rb_2".
        for (int i = 0; i < 3; i++) {
            RadioButton rb = (RadioButton) findViewById(Common.getIdResourceId("realdata_rb_" + i));
            rb.setOnClickListener(new MyOnClickListener(i));
            radioButtons.add(rb);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Skipped while finishing, because onDestroy removes the callback in that case.
        if (!isFinishing() && handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!isFinishing() && handler != null && runnable != null) {
            handler.postDelayed(runnable, 1000);
        }
        super.onResume();
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Uses the third ':'-separated part of the time string as seconds and shows it modulo 15 on
     * the seek bar; for example a third part of "47" gives 47 % 15 = 2. A non-numeric part throws
     * inside the try, so the bar keeps its old value.
     */
    private void showTime() {
        strTime = DateUtil.getNowDateTime();
        tvTime.setText(strTime);

        String[] times = strTime.split(":");
        if (HelpUtils.isnotNull(times) && times.length >= 3) {
            try {
                if (HelpUtils.isnotNull(times[2])) {
                    Integer second = Integer.parseInt(times[2]);
                    sbProgress.setProgress(second % 15);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the screen for whichever view is clicked and plays the right-slide transition.
     */
    public void onClick(View v) {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void InitViewPager() {
        // With three pages, a limit of 2 keeps every page alive, so swiping never rebuilds a
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        TabsAdapter mTabsAdapter = new TabsAdapter(this, viewPager);
        Bundle bundle = new Bundle();
        bundle.putString("url", Constant.HTMLREALPERSONURL);
        mTabsAdapter.addTab(WebFragment.class, bundle);

        Bundle ticketBundle = new Bundle();
        ticketBundle.putString("url", Constant.HTMLREALTICKETURL);
        // The second and third tabs use the same fragment class and differ only in the "url"
        // argument.
        mTabsAdapter.addTab(RealDataFragment4Park.class, ticketBundle);

        Bundle parkBundle = new Bundle();
        parkBundle.putString("url", Constant.HTMLREALPARKURL);
        mTabsAdapter.addTab(RealDataFragment4Park.class, parkBundle);
    }

    /**
     * Holds a class and argument pair for each tab and creates the fragment for a position on
     * demand. The constructor sets itself as the pager's adapter and page listener, so building it
     * is enough to wire the pager.
     */
    public class TabsAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final ViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }

        public TabsAdapter(FragmentActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(Class<?> clss, Bundle args) {
            mTabs.add(new TabInfo(clss, args));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Makes a new instance by class name with the stored arguments; FragmentPagerAdapter
            // calls this only when it has no fragment for that position yet.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position is used directly as a list index, so there must be at least as many buttons
            // as pages.
            radioButtons.get(position).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
