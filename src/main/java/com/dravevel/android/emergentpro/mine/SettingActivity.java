/*
 * Settings page whose one action clears the saved search history. After the user confirms in a
 * dialog, each key in HISTORY_KEYS is overwritten with an empty string through SpFile, and a toast
 * confirms it.
 */
package com.dravevel.android.emergentpro.mine;

import android.os.Bundle;
import android.view.View;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Constant;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.Thread.CompleteFuncData;
import z.ui.extend.ShowDialog;

/**
 * 功能：设置（清除搜索记录）
 */
public class SettingActivity extends BaseActivity {
    /**
     * 所有搜索记录的键
     */
    private static final String[] HISTORY_KEYS = {Constant.SEARCH4SCENERYMAP, Constant.SEARCH4HOTELMAP,
            Constant.SEARCH4AGENCYMAP, Constant.SEARCH4BUSMAP, Constant.SEARCH4BUS, Constant.SEARCH4SCENERY,
            Constant.SEARCH4HOTEL, Constant.SEARCH4AGENCY, Constant.SEARCH4LEADER, Constant.SEARCH4GUIDE,
            Constant.SEARCH4TOURTEAM, Constant.SEARCH4WEATHER, Constant.SEARCH4SENICWEATHER, Constant.SEARCH4VEDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_setting);
        setBaseInfo("设置", true, "", null);
    }

    /**
     * Only the clear-history button id is handled; any other view id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_clear_history:
                ShowDialog.showDialog(this, "", "确认清除所有搜索记录吗?", new CompleteFuncData() {
                    @Override
                    public void success(String result) {
                        for (String key : HISTORY_KEYS) {
                            // Each key is overwritten rather than removed, so the search pages
                            // that read these keys find a blank value in place of their old
                            // history.
                            SpFile.putString(key, "");
                        }
                        ShowToast.showText("搜索记录已清除");
                    }
                });
                break;
        }
    }
}
