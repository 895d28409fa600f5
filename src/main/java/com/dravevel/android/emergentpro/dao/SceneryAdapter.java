/*
 * Shows one row per map in the list with a scenic area's name, level and address, reusing recycled
 * rows through a ViewHolder kept as the view's tag. Each field falls back to 暂无 when
 * HelpUtils.isnotNull rejects its value.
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

/**
 * 景区
 */
public class SceneryAdapter extends BaseAdapter{

	static class ViewHolder{
		private TextView tvSceneryName;
		private TextView tvLevel;
		private TextView tvAddr;
		public ViewHolder(View v) {
			tvSceneryName = (TextView) v.findViewById(R.id.item_scenery_tv_name);
			tvLevel = (TextView) v.findViewById(R.id.item_scenery_tv_level);
			tvAddr = (TextView) v.findViewById(R.id.item_scenery_tv_addr);
		}
	}
	
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so later changes by the owner appear after
	 * notifyDataSetChanged. A null list gives a count of 0.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	
	public SceneryAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
		this.mListItem = listItem;
		this.inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return mListItem!=null?mListItem.size():0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row builds a ViewHolder. A recycled row already carries one as
		// its tag, so every field below is overwritten on each call.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_scenery, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(HelpUtils.isnotNull(mListItem)){
			HashMap<String, Object> item = mListItem.get(position);
			if(HelpUtils.isnotNull(item)){
				holder.tvSceneryName.setText(HelpUtils.isnotNull(item.get("name")) ? ""+item.get("name") : "暂无");
				// The slevel value gets the suffix 级旅游景区, so 5 becomes 5级旅游景区.
				holder.tvLevel.setText(HelpUtils.isnotNull(item.get("slevel")) ? item.get("slevel")+"级旅游景区" : "暂无");
				holder.tvAddr.setText(HelpUtils.isnotNull(item.get("address")) ? ""+item.get("address") : "暂无");
			}
		}
		return convertView;
	}
}
