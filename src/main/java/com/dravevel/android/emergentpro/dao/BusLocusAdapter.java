package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;

import java.util.List;

import z.com.systemutils.HelpUtils;

/**
 * 大巴轨迹点列表：时间、所在城市、速度；选中行与地图上的大巴图标对应
 */
public class BusLocusAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BusLocusModel> mListItem;

    public BusLocusAdapter(Activity activity, List<BusLocusModel> listItem) {
        this.mListItem = listItem;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mListItem != null ? mListItem.size() : 0;
    }

    @Override
    public BusLocusModel getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bus_locus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BusLocusModel model = mListItem.get(position);
        holder.ivPoint.setImageResource(model.isChecked ? R.drawable.bus_map : R.drawable.circle_map);
        holder.tvTime.setText(HelpUtils.isnotNull(model.time) ? model.time : "暂无");
        // 城市尚未解析时显示查询中
        holder.tvCity.setText(HelpUtils.isnotNull(model.city) ? model.city : "正在查询...");
        holder.tvSpeed.setText((HelpUtils.isnotNull(model.speed) ? model.speed : "0") + "km/h");
        return convertView;
    }

    static class ViewHolder {
        private ImageView ivPoint;
        private TextView tvTime;
        private TextView tvCity;
        private TextView tvSpeed;

        public ViewHolder(View v) {
            ivPoint = (ImageView) v.findViewById(R.id.item_bus_locus_iv_point);
            tvTime = (TextView) v.findViewById(R.id.item_bus_locus_tv_time);
            tvCity = (TextView) v.findViewById(R.id.item_bus_locus_tv_city);
            tvSpeed = (TextView) v.findViewById(R.id.item_bus_locus_tv_speed);
        }
    }
}
