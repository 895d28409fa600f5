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
 * 散拼团队列表适配器：团名、导游、人数、起止日期（与详情页头部同一布局）
 */
public class TourTeamAdapter extends BaseAdapter {
    HashMap<String, Object> item = null;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> mListItem;

    public TourTeamAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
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
            convertView = inflater.inflate(R.layout.item_tour_team_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (HelpUtils.isnotNull(mListItem)) {
            if (HelpUtils.isnotNull(item = mListItem.get(position))) {
                holder.tvTitle.setText(HelpUtils.isnotNull(item.get("tname")) ? (item.get("tname") + "") : "暂无");
                holder.tvGuide.setText(HelpUtils.isnotNull(item.get("name")) ? (item.get("name") + "") : "暂无");
                holder.tvPeople.setText("参团人数：" + (HelpUtils.isnotNull(item.get("amount")) ? (item.get("amount") + "人") : "暂无"));
                // 日期显示为 yyyy.MM.dd-yyyy.MM.dd，与详情页一致
                holder.tvTime.setText((item.get("arrivetime") + "").replaceAll("-", ".") + "-" + (item.get("leavetime") + "").replaceAll("-", "."));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView tvTitle;
        private TextView tvGuide;
        private TextView tvPeople;
        private TextView tvTime;

        public ViewHolder(View v) {
            tvTitle = (TextView) v.findViewById(R.id.item_tour_team_detail_tv_title);
            tvGuide = (TextView) v.findViewById(R.id.item_tour_team_detail_tv_guide_name);
            tvPeople = (TextView) v.findViewById(R.id.item_tour_team_detail_tv_people_num);
            tvTime = (TextView) v.findViewById(R.id.item_tour_team_detail_tv_time);
        }
    }
}
