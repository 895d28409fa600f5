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
 * 团队行程适配器：第几天、时间、景区、行程内容（tourDetail 的 day/time/sname/content）
 */
public class TeamDetailAdapter extends BaseAdapter {
    HashMap<String, Object> item = null;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> mListItem;

    public TeamDetailAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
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
            convertView = inflater.inflate(R.layout.item_tour_team_journey, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (HelpUtils.isnotNull(mListItem)) {
            if (HelpUtils.isnotNull(item = mListItem.get(position))) {
                holder.tvDay.setText(HelpUtils.isnotNull(item.get("day")) ? ("第" + item.get("day") + "天") : "暂无");
                holder.tvTime.setText(HelpUtils.isnotNull(item.get("time")) ? (item.get("time") + "") : "暂无");
                holder.tvSname.setText(HelpUtils.isnotNull(item.get("sname")) ? (item.get("sname") + "") : "暂无");
                holder.tvContent.setText(HelpUtils.isnotNull(item.get("content")) ? (item.get("content") + "") : "暂无");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView tvDay;
        private TextView tvTime;
        private TextView tvSname;
        private TextView tvContent;

        public ViewHolder(View v) {
            tvDay = (TextView) v.findViewById(R.id.item_tour_team_journey_tv_day);
            tvTime = (TextView) v.findViewById(R.id.item_tour_team_journey_tv_time);
            tvSname = (TextView) v.findViewById(R.id.item_tour_team_journey_tv_sname);
            tvContent = (TextView) v.findViewById(R.id.item_tour_team_journey_tv_content);
        }
    }
}
