/*
 * Binds string-keyed maps to guide or team-leader rows in a ListView, with the mode fixed per
 * adapter by the type byte. Both modes share the item_guide layout and ViewHolder. The mode
 * decides which keys fill the portrait, certificate number, level and company views, while phone,
 * name and team come from the same keys in both. Portraits load through Glide, tied to the
 * activity passed in, with one default drawable shown while loading and on failure.
 */
package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.systemutils.HelpUtils;

public class GuideOrLeaderAdapter extends BaseAdapter {
    /**
     * Scratch reference to the row map being bound, overwritten on each getView call.
     */
    HashMap<String, Object> item = null;
    /**
     * Mode values for the type byte; for any other value the portrait, code, level and company
     * views are not written.
     */
    public static final byte TYPE_GUIDE = 1;
    public static final byte TYPE_LEADER = 2;
    private RequestManager glideRequest;
    private LayoutInflater inflater;
    private byte type;
    private ArrayList<HashMap<String, Object>> mListItem;

    public GuideOrLeaderAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem, byte type) {
        // Delegates first so the inflater, type and Glide manager are set before the list is
        // stored.
        this(activity, type);
        this.mListItem = listItem;
    }

    /**
     * Leaves the list null, so getCount is 0 for an adapter built this way.
     */
    public GuideOrLeaderAdapter(Activity activity, byte type) {
        inflater = LayoutInflater.from(activity);
        this.type = type;
        glideRequest = Glide.with(activity);
    }

    @Override
    public int getCount() {
        return mListItem != null ? mListItem.size() : 0;
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        // Only valid below getCount; the list is indexed directly.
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
            convertView = inflater.inflate(R.layout.item_guide, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (HelpUtils.isnotNull(mListItem)) {
            if (HelpUtils.isnotNull(item = mListItem.get(position))) {

                if (type == TYPE_GUIDE) {//导游
                    // The image address is built from the photo key for guides; the leader branch
                    // uses idcard instead.
                    glideRequest.load("http://data.example/upload/guide/pic/" + item.get("photo") + ".jpg")
                            .placeholder(R.drawable.guide_default)
                            .error(R.drawable.guide_default)
                            .into(holder.nivPortrait);
                    holder.tvCode.setText("导游证号：" + (HelpUtils.isnotNull(item.get("tourcard")) ? (item.get("tourcard") + "") : "暂无"));
                    // The level is wrapped in 【】, so tlevel A shows as 【A】, and a missing level
                    // shows 【未知】.
                    holder.tvLevel.setText(HelpUtils.isnotNull(item.get("tlevel")) ? ("【" + item.get("tlevel") + "】") : "【未知】");
                    String strCompany = HelpUtils.isnotNull(item.get("travel")) ? ("" + item.get("travel")) : "暂无";
                    // Completes a company name cut after 公: a travel value ending in 有限公 is shown
                    // ending in 有限公司.
                    if (strCompany.endsWith("公"))
                        strCompany += "司";
                    holder.tvCompany.setText(strCompany);
                } else if (type == TYPE_LEADER) {//领队
                    glideRequest.load("http://data.example/upload/guide/pic/" + item.get("idcard") + ".jpg")
                            .placeholder(R.drawable.guide_default)
                            .error(R.drawable.guide_default)
                            .into(holder.nivPortrait);
                    holder.tvCode.setText("领队证号：" + (HelpUtils.isnotNull(item.get("num")) ? (item.get("num") + "") : "暂无"));
                    holder.tvLevel.setText(HelpUtils.isnotNull(item.get("type")) ? ("【" + item.get("type") + "】") : "【未知】");
                    // For leaders the company line shows the licensekey value.
                    holder.tvCompany.setText(HelpUtils.isnotNull(item.get("licensekey")) ? ("" + item.get("licensekey")) : "暂无");
                }
                // Set for both modes, and for any other type value as well.
                holder.tvPhone.setText("联系电话：" + (HelpUtils.isnotNull(item.get("phone")) ? (item.get("phone") + "") : "暂无"));
                holder.tvName.setText(HelpUtils.isnotNull(item.get("name")) ? (item.get("name") + "") : "暂无");
                holder.tvTeam.setText(HelpUtils.isnotNull(item.get("tname")) ? (item.get("tname") + "") : "暂无");
            }
        }
        return convertView;
    }

    /**
     * Caches the portrait and six text views of one inflated row.
     */
    static class ViewHolder {
        private ImageView nivPortrait;
        private TextView tvName;
        private TextView tvLevel;
        private TextView tvCode;
        private TextView tvPhone;
        private TextView tvCompany;
        private TextView tvTeam;


        public ViewHolder(View v) {
            nivPortrait = (ImageView) v.findViewById(R.id.item_guide_niv_portrait);
            tvName = (TextView) v.findViewById(R.id.item_guide_tv_name);
            tvLevel = (TextView) v.findViewById(R.id.item_guide_tv_level);
            tvCode = (TextView) v.findViewById(R.id.item_guide_tv_code);
            tvPhone = (TextView) v.findViewById(R.id.item_guide_tv_phone);
            tvCompany = (TextView) v.findViewById(R.id.item_guide_tv_company);
            tvTeam = (TextView) v.findViewById(R.id.item_guide_leader_tv_team);
        }
    }
}
