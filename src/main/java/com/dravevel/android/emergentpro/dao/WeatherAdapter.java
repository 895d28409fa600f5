/*
 * Renders a forecast list in which row i stands for the day i days after today. Each row shows a
 * date label from getDate, the wt text and a t1~t2 range read from the row's map. Row 0 is drawn
 * in the main color and all others in text_black; both colors are resolved once in the
 * constructor.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import z.com.systemutils.HelpUtils;

/**
 * 天气
 */
public class WeatherAdapter extends BaseAdapter{

	static class ViewHolder{
		private TextView tvDate;
		private TextView tvDesc;
		private TextView tvTemprature;
		public ViewHolder(View v) {
			tvDate = (TextView) v.findViewById(R.id.item_weather_tv_date);
			tvDesc = (TextView) v.findViewById(R.id.item_weather_tv_desc);
			tvTemprature = (TextView) v.findViewById(R.id.item_weather_tv_temprature);
		}
	}
	
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> mListItem;
	private int iTextColor = 0;
	private int iTextDefaultColor = 0;
	
	public WeatherAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
		this.mListItem = listItem;
		this.inflater = LayoutInflater.from(activity);
		iTextColor = activity.getResources().getColor(R.color.main);
		iTextDefaultColor = activity.getResources().getColor(R.color.text_black);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_weather, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// All three colors are set in both branches, because a recycled row that last showed row 0
		// would otherwise keep the highlight.
		if(position == 0){
			holder.tvDate.setTextColor(iTextColor);
			holder.tvDesc.setTextColor(iTextColor);
			holder.tvTemprature.setTextColor(iTextColor);
		}else{
			holder.tvDate.setTextColor(iTextDefaultColor);
			holder.tvDesc.setTextColor(iTextDefaultColor);
			holder.tvTemprature.setTextColor(iTextDefaultColor);
		}
		holder.tvDate.setText(getDate(position));
		holder.tvDesc.setText(mListItem.get(position).get("wt") + "");
		
		// With t1 12 and t2 20 the range reads 12℃~20℃ followed by two spaces. A missing value
		// shows / in its place, as in /~20℃.
		String t1 = HelpUtils.isnotNull(mListItem.get(position).get("t1")) ? mListItem.get(position).get("t1") + "℃" : "/";
		String t2 = HelpUtils.isnotNull(mListItem.get(position).get("t2")) ? mListItem.get(position).get("t2") + "℃  " : "/";
		holder.tvTemprature.setText(t1 + "~" + t2);
		return convertView;
	}
	
	public String getDate(int index) {// 获取date
		Calendar c = Calendar.getInstance();
		// Fixing the zone makes month, day and weekday those of UTC+8, whatever the device's zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		c.setTime(new Date());
		// Calendar is lenient by default, so a day past the month's end rolls over. Day 30 of a
		// 30-day month plus 3 becomes day 3 of the next month, with MONTH advanced too.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + index);
		String mMonth = String.valueOf((c.get(Calendar.MONTH) + 1));
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday is mapped to 天, giving 周天.
		if ("1".equals(mWay))
			mWay = "天";
		else if ("2".equals(mWay))
			mWay = "一";
		else if ("3".equals(mWay))
			mWay = "二";
		else if ("4".equals(mWay))
			mWay = "三";
		else if ("5".equals(mWay))
			mWay = "四";
		else if ("6".equals(mWay))
			mWay = "五";
		else if ("7".equals(mWay))
			mWay = "六";
		// Index 0 reads 今天(m-d) instead of a weekday. Other rows read 周 plus the weekday
		// character, such as 周一(m-d). Month is one-based after the +1 above, and neither month nor
		// day has a leading zero.
		if (index == 0) {
			return "今天" +"(" + mMonth + "-" + mDay + ")";
		} else
			return "周" + mWay + "("+mMonth + "-" + mDay + ")";
	}
}
