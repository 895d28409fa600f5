/*
 * Fills each tour bus row from a server map; every field falls back to the placeholder text when
 * HelpUtils.isnotNull rejects it.
 */
package com.dravevel.android.emergentpro.dao;

import android.app.Activity;

import com.android.daqsoft.emergent.R;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.adapter.CommonAdapter;
import z.com.basic.adapter.ViewHolder;
import z.com.systemutils.HelpUtils;

/**
 * 旅游大巴列表适配器：车牌、团队、导游、电话、当前位置
 */
public class BusAdapter extends CommonAdapter<HashMap<String, Object>> {

    public BusAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        super(activity, listItem, R.layout.item_bus);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, Object> item) {
        // The keys busnum, tname, guname and guphone feed the plate, team, guide and phone views.
        helper.setText(R.id.item_bus_tv_num, HelpUtils.isnotNull(item.get("busnum")) ? (item.get("busnum") + "") : "暂无");
        helper.setText(R.id.item_bus_tv_team, "团队：" + (HelpUtils.isnotNull(item.get("tname")) ? (item.get("tname") + "") : "暂无"));
        helper.setText(R.id.item_bus_tv_guide, "导游：" + (HelpUtils.isnotNull(item.get("guname")) ? (item.get("guname") + "") : "暂无"));
        helper.setText(R.id.item_bus_tv_phone, "联系电话：" + (HelpUtils.isnotNull(item.get("guphone")) ? (item.get("guphone") + "") : "暂无"));
        // Only coordinate_x decides the branch. Example: an x of 104.06 with a y of 30.67 gives a
        // longitude and latitude line, and without x the row shows the no-position text.
        helper.setText(R.id.item_bus_tv_position, HelpUtils.isnotNull(item.get("coordinate_x"))
                ? ("经度：" + item.get("coordinate_x") + "；纬度：" + item.get("coordinate_y")) : "位置：暂无");
    }
}
