package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.systemutils.HelpUtils;

/**
 * 旅游大巴列表适配器：车牌、团队、导游、电话、当前位置
 */
public class BusAdapter extends BaseAdapter {
    HashMap<String, Object> item = null;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> mListItem;

    public BusAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        this.mListItem = listItem;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mListItem != null ? mListItem.size() : 0;
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_bus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (HelpUtils.isnotNull(mListItem)) {
            if (HelpUtils.isnotNull(item = mListItem.get(position))) {
                holder.tvNum.setText(HelpUtils.isnotNull(item.get("busnum")) ? (item.get("busnum") + "") : "暂无");
                holder.tvTeam.setText("团队：" + (HelpUtils.isnotNull(item.get("tname")) ? (item.get("tname") + "") : "暂无"));
                holder.tvGuide.setText("导游：" + (HelpUtils.isnotNull(item.get("guname")) ? (item.get("guname") + "") : "暂无"));
                holder.tvPhone.setText("联系电话：" + (HelpUtils.isnotNull(item.get("guphone")) ? (item.get("guphone") + "") : "暂无"));
                holder.tvPosition.setText(HelpUtils.isnotNull(item.get("coordinate_x"))
                        ? ("经度：" + item.get("coordinate_x") + "；纬度：" + item.get("coordinate_y")) : "位置：暂无");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView tvNum;
        private TextView tvTeam;
        private TextView tvGuide;
        private TextView tvPhone;
        private TextView tvPosition;

        public ViewHolder(View v) {
            tvNum = (TextView) v.findViewById(R.id.item_bus_tv_num);
            tvTeam = (TextView) v.findViewById(R.id.item_bus_tv_team);
            tvGuide = (TextView) v.findViewById(R.id.item_bus_tv_guide);
            tvPhone = (TextView) v.findViewById(R.id.item_bus_tv_phone);
            tvPosition = (TextView) v.findViewById(R.id.item_bus_tv_position);
        }
    }
}
