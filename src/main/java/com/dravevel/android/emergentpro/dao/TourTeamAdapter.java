/*
 * Binds group tour rows from server maps: team name, guide, member count with a person suffix, and
 * a date range. The first three fall back to placeholder text when missing.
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
 * 散拼团队列表适配器：团队名称、导游、参团人数、行程日期
 */
public class TourTeamAdapter extends CommonAdapter<HashMap<String, Object>> {

    public TourTeamAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        super(activity, listItem, R.layout.item_tour_team_detail);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, Object> item) {
        helper.setText(R.id.item_tour_team_detail_tv_title, HelpUtils.isnotNull(item.get("tname")) ? (item.get("tname") + "") : "暂无");
        helper.setText(R.id.item_tour_team_detail_tv_guide_name, HelpUtils.isnotNull(item.get("name")) ? (item.get("name") + "") : "暂无");
        helper.setText(R.id.item_tour_team_detail_tv_people_num, "参团人数：" + (HelpUtils.isnotNull(item.get("amount")) ? (item.get("amount") + "人") : "暂无"));
        // 日期显示为 yyyy.MM.dd-yyyy.MM.dd，与详情页一致
        helper.setText(R.id.item_tour_team_detail_tv_time, (item.get("arrivetime") + "").replaceAll("-", ".") + "-" + (item.get("leavetime") + "").replaceAll("-", "."));
    }
}
