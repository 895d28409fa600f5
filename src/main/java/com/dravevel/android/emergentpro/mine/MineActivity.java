/*
 * Personal-centre screen whose buttons open the about page, the settings screen, cache clearing,
 * an update check and app exit. Clearing the cache and exiting both ask for confirmation in a
 * dialog first.
 */
package com.dravevel.android.emergentpro.mine;

import android.os.Bundle;
import android.view.View;

import cn.dravevel.ylh.frame.TipBaseActivity;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;

import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;
import z.com.systemutils.Thread.CompleteFuncData;
import z.ui.extend.ShowDialog;

public class MineActivity extends TipBaseActivity {
    /**
     * Identifier of this screen, passed to the socket counter and stored as the current activity.
     */
    private String AID = "com.android.daqsoft.emergentpro.mine.MineActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_mine);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so this screen's count is cleared and it is marked
        // current whenever it becomes visible.
        PhoneUtils.clearSocketcount(HelpUtils.getSfromI(AID));
        InitMainApplication.nowactivity = AID;
    }

    private void initView( ){
        setBaseInfo("个人中心",false,"",false,null);
    }



    /**
     * 功  能：点击事件
     * 参  数：当前view
     */
    public void onClick(View v) {
        // Clicks from views without a case here are ignored.
        switch (v.getId()) {
            case R.id.btn_setting_about:
                Common.href2WebPage(this, Constant.HTMLABOUTURL,"关于我们",false);
                break;
            case R.id.btn_setting_set:
                PhoneUtils.hrefActivity(this,new SettingActivity(),0);
                break;
            case R.id.btn_setting_clear_cache:
                ShowDialog.showDialog(this,"","清空缓存，数据将全部重新加载\n确认清空吗?", new CompleteFuncData(){
                    @Override
                    public void success(String result) {
                        // Runs only after the user confirms the dialog.
                        PhoneUtils.clearCaches(0);
                    }
                });
                break;
            case R.id.btn_setting_system_update:
                PhoneUtils.checkUpdate(0);
                break;
            case R.id.btn_setting_exit:
                ShowDialog.showDialog(this,"","真的要退出了吗?", new CompleteFuncData(){
                    @Override
                    public void success(String result) {
                        PhoneUtils.closeApp();
                    }
                });
                break;
        }
    }
}
