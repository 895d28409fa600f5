/*
 * Grid adapter for monitoring entries, each a comma-separated string. Each cell shows field 0 as
 * its name. A tap plays field 5 in VitamioVideoPlayer when the network is up and that field holds
 * a usable address; otherwise a toast says why it cannot play.
 */
package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.vedio.VitamioVideoPlayer;

import z.com.basic.ShowToast;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;

/**
 * 景区详情的监控网格：每格一个监控，显示字段 0，点击播放字段 5 的地址
 */
public class VedioGvAdapter extends BaseAdapter {
    private String[] mEntries;
    private Activity mActivity;
    private LayoutInflater inflater;

    public VedioGvAdapter(String[] entries, Activity activity) {
        this.mEntries = entries;
        this.mActivity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null array yields an empty grid instead of a crash.
        return mEntries != null ? mEntries.length : 0;
    }

    @Override
    public String getItem(int position) {
        return mEntries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vedio_gridview, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.item_vedio_gridview_tv_name);
        // The entry is split again on every bind; an entry without commas shows as a whole.
        tvName.setText(mEntries[position].split(",")[0]);
        // A new listener is set on each bind, so a recycled cell plays the entry at its current
        // position, not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(mEntries[position]);
            }
        });
        return convertView;
    }

    // 同 VedioExAdapter：字段 5 为播放地址，空或“无”则未开放
    private void play(String entry) {
        if (InitMainApplication.gethaveNet(mActivity)) {
            String[] fields = entry.split(",");
            // Needs six or more fields and a sixth field that is non-empty and not 无. For example,
            // cam,b,c,d,e,u plays u, while cam,b,c,d,e,无 or a five-field entry shows the not-open
            // toast.
            if (fields.length >= 6 && HelpUtils.isnotNull(fields[5]) && !"无".equals(fields[5])) {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", fields[5]);
                PhoneUtils.hrefActivity(mActivity, new VitamioVideoPlayer(), bundle, 1);
            } else {
                ShowToast.showText("暂未开放，敬请期待！");
            }
        } else {
            ShowToast.showText(R.string.tip_for_no_network);
        }
    }
}
