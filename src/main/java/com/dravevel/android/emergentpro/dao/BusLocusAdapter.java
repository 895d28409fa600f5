/*
 * Binds track points to rows. The checked point gets the bus icon and the others a circle. Missing
 * time, city or speed fall back to placeholder text.
 */
package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.widget.ImageView;

import com.android.daqsoft.emergent.R;

import java.util.List;

import z.com.basic.adapter.CommonAdapter;
import z.com.basic.adapter.ViewHolder;
import z.com.systemutils.HelpUtils;

/**
 * 大巴轨迹点列表：时间、所在城市、速度；选中行与地图上的大巴图标对应
 */
public class BusLocusAdapter extends CommonAdapter<BusLocusModel> {

    public BusLocusAdapter(Activity activity, List<BusLocusModel> listItem) {
        super(activity, listItem, R.layout.item_bus_locus);
    }

    @Override
    public void convert(ViewHolder helper, BusLocusModel model) {
        ((ImageView) helper.getView(R.id.item_bus_locus_iv_point)).setImageResource(model.isChecked ? R.drawable.bus_map : R.drawable.circle_map);
        helper.setText(R.id.item_bus_locus_tv_time, HelpUtils.isnotNull(model.time) ? model.time : "暂无");
        // 城市尚未解析时显示查询中
        helper.setText(R.id.item_bus_locus_tv_city, HelpUtils.isnotNull(model.city) ? model.city : "正在查询...");
        // An empty speed reads as 0 km/h rather than as a placeholder.
        helper.setText(R.id.item_bus_locus_tv_speed, (HelpUtils.isnotNull(model.speed) ? model.speed : "0") + "km/h");
    }
}
