/*
 * Turns an array of indexes into a grid of icon-and-label tiles. The constructor resolves each
 * index once. It takes the label from the index_name string array and the icon from images, and
 * keeps the results in two parallel lists in the given order. getView then reads both lists at the
 * same position into a recycled row.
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

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter {

	public class ViewHolder{
		private ImageView ivIcon;
		private TextView tvName;
		public ViewHolder(View v) {
			this.tvName = (TextView) v.findViewById(R.id.index_tv_item_name);
			this.ivIcon = (ImageView) v.findViewById(R.id.index_iv_item_icon);
		}
	}
	
	private String[] names = null;
	private Integer[] mShows = null;
	/**
	 * Icons are matched to labels by index alone, so entry i here must describe the same item as
	 * entry i of index_name. With 15 entries, every value in shows must lie between 0 and 14.
	 */
	private Integer[] images = {
		R.drawable.index_people,R.drawable.index_vedio,R.drawable.index_business,
		R.drawable.index_scenery,R.drawable.index_hotel,R.drawable.index_travel,
		R.drawable.index_team,R.drawable.index_bus,R.drawable.index_guide,
		R.drawable.index_leader,R.drawable.index_map,R.drawable.index_collect,
		R.drawable.index_weather,R.drawable.index_protecting,R.drawable.index_address
	};
	private ArrayList<String> nameList = new ArrayList<>();
	private ArrayList<Integer> imageList = new ArrayList<>();
	private Activity mActivity;
	private LayoutInflater inflater;
	
	public IndexAdapter(Activity activity,Integer [] shows) {
		this.mShows = shows;
		this.mActivity = activity;
		inflater = LayoutInflater.from(activity);
		this.names = mActivity.getResources().getStringArray(R.array.index_name);
		// A value outside either array throws ArrayIndexOutOfBoundsException, and a duplicate adds
		// a second identical tile. For example, shows {2, 0} yields the index_business icon with
		// names[2] first, then index_people with names[0].
		for(int i = 0,size = mShows.length;i<size;i++){
			nameList.add(names[mShows[i]]);
			imageList.add(images[mShows[i]]);
		}
	}

	@Override
	public int getCount() {
		return nameList!=null?nameList.size():0;
	}

	@Override
	public String getItem(int position) {
		return nameList!=null?nameList.get(position):"";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_index_gridview, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(nameList.get(position));
		holder.ivIcon.setImageResource(imageList.get(position));
		return convertView;
	}
}
