/*
 * Adapts a list of string-keyed maps to travel-agency rows in a ListView. getView inflates
 * item_travel_agency only when no recycled view is given and caches its text views in a ViewHolder
 * stored as the view's tag. It fills the views from the name, type, address, contactor, phone,
 * teamtotal and amount keys, showing 暂无 or a zero count where a value is missing.
 */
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

public class AgencyAdapter extends BaseAdapter {
    /**
     * Scratch reference to the row map being bound; each getView call overwrites it.
     */
    HashMap<String, Object> item = null;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> mListItem;
    public AgencyAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        this.mListItem = listItem;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Leaves the list null, so getCount reports 0 and no rows are drawn.
     */
    public AgencyAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mListItem != null ? mListItem.size() : 0;
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        // Only valid for positions below getCount; the list is indexed directly.
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_travel_agency, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (HelpUtils.isnotNull(mListItem)) {
            if (HelpUtils.isnotNull(item = mListItem.get(position))) {
                holder.tvAgencyName.setText(HelpUtils.isnotNull(item.get("name")) ? (item.get("name") + "") : "暂无");
                holder.tvLevel.setText(HelpUtils.isnotNull(item.get("type")) ? (item.get("type") + "") : "暂无");
                holder.tvAddr.setText(HelpUtils.isnotNull(item.get("address")) ? (item.get("address") + "") : "暂无");
                holder.tvContactName.setText("联系人：" + (HelpUtils.isnotNull(item.get("contactor")) ? (item.get("contactor") + "") : "暂无"));
                holder.tvPhone.setText("联系电话：" + (HelpUtils.isnotNull(item.get("phone")) ? (item.get("phone") + "") : "暂无"));
                // Joins the two counts with 团/ and 人: teamtotal 3 and amount 45 give 3团/45人, and
                // each missing part becomes 0.
                String strTeamInfo = (HelpUtils.isnotNull(item.get("teamtotal")) ? (item.get("teamtotal") + "团/") : "0团/") + (HelpUtils.isnotNull(item.get("amount")) ? (item.get("amount") + "人") : "0人");
                holder.tvTeam.setText("正在运行团队：" + strTeamInfo);
            }
        }
        return convertView;
    }

    /**
     * Caches the six text views of one inflated row.
     */
    static class ViewHolder {
        private TextView tvAgencyName;
        private TextView tvLevel;
        private TextView tvContactName;
        private TextView tvPhone;
        private TextView tvAddr;
        private TextView tvTeam;

        public ViewHolder(View v) {
            tvAgencyName = (TextView) v.findViewById(R.id.item_travel_agency_tv_name);
            tvLevel = (TextView) v.findViewById(R.id.item_travel_agency_tv_level);
            tvContactName = (TextView) v.findViewById(R.id.item_travel_agency_tv_contactname);
            tvPhone = (TextView) v.findViewById(R.id.item_travel_agency_tv_contactphone);
            tvAddr = (TextView) v.findViewById(R.id.item_travel_agency_tv_addr);
            tvTeam = (TextView) v.findViewById(R.id.item_travel_agency_tv_team);
        }
    }
}
