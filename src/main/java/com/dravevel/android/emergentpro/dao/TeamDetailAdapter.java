/*
 * Binds one itinerary entry per row from a server map with the keys day, time, sname and content;
 * each is replaced by the placeholder text when missing.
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
 * 团队行程适配器：第几天、时间、景区、行程内容
 */
public class TeamDetailAdapter extends CommonAdapter<HashMap<String, Object>> {

    public TeamDetailAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        super(activity, listItem, R.layout.item_tour_team_journey);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, Object> item) {
        // The day number is wrapped into an ordinal label, so 3 becomes 第3天; a missing day shows
        // the placeholder alone.
        helper.setText(R.id.item_tour_team_journey_tv_day, HelpUtils.isnotNull(item.get("day")) ? ("第" + item.get("day") + "天") : "暂无");
        helper.setText(R.id.item_tour_team_journey_tv_time, HelpUtils.isnotNull(item.get("time")) ? (item.get("time") + "") : "暂无");
        helper.setText(R.id.item_tour_team_journey_tv_sname, HelpUtils.isnotNull(item.get("sname")) ? (item.get("sname") + "") : "暂无");
        helper.setText(R.id.item_tour_team_journey_tv_content, HelpUtils.isnotNull(item.get("content")) ? (item.get("content") + "") : "暂无");
    }
}
