/*
 * Adapts a list of string-keyed maps to hotel rows in a ListView, using the same holder-in-tag
 * recycling as the agency list. Each row shows the name, type, address, contactor and phone
 * values. 暂无 stands in for any value that HelpUtils.isnotNull rejects.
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

public class HotelAdapter extends BaseAdapter {
    /**
     * Scratch reference to the row map being bound, overwritten on each getView call.
     */
    HashMap<String, Object> item = null;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> mListItem;

    /**
     * Only constructor; the list may still be null, in which case getCount returns 0.
     */
    public HotelAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        this.mListItem = listItem;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches views only when no recycled row is passed in; otherwise the holder
        // comes from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hotel, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (HelpUtils.isnotNull(mListItem)) {
            if (HelpUtils.isnotNull(item = mListItem.get(position))) {
                holder.tvHotelName.setText(HelpUtils.isnotNull(item.get("name")) ? (item.get("name") + "") : "暂无");
                holder.tvLevel.setText(HelpUtils.isnotNull(item.get("type")) ? (item.get("type") + "") : "暂无");
                holder.tvAddr.setText(HelpUtils.isnotNull(item.get("address")) ? (item.get("address") + "") : "暂无");
                // Contact name and phone keep their label prefixes even when the value falls back
                // to 暂无.
                holder.tvContactName.setText("联系人：" + (HelpUtils.isnotNull(item.get("contactor")) ? (item.get("contactor") + "") : "暂无"));
                holder.tvPhone.setText("联系电话：" + (HelpUtils.isnotNull(item.get("phone")) ? (item.get("phone") + "") : "暂无"));
            }
        }
        return convertView;
    }

    /**
     * Caches the five text views of one inflated row.
     */
    static class ViewHolder {
        private TextView tvHotelName;
        private TextView tvLevel;
        private TextView tvContactName;
        private TextView tvPhone;
        private TextView tvAddr;

        public ViewHolder(View v) {
            tvHotelName = (TextView) v.findViewById(R.id.item_hotel_tv_name);
            tvLevel = (TextView) v.findViewById(R.id.item_hotel_tv_level);
            tvContactName = (TextView) v.findViewById(R.id.item_hotel_tv_contactname);
            tvPhone = (TextView) v.findViewById(R.id.item_hotel_tv_contactphone);
            tvAddr = (TextView) v.findViewById(R.id.item_hotel_tv_addr);
        }
    }
}
