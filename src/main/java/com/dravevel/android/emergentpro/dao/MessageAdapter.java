/*
 * Builds one report row per map in the list: title, content and a one-line summary of contact,
 * phone and time, each replaced by a fixed placeholder when HelpUtils.isnotNull rejects the value.
 * When the photo field holds file names, getView turns them into full URLs and setImages renders
 * them as HTML in the row's WebView; otherwise the image area is hidden.
 */
package com.dravevel.android.emergentpro.dao;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.com.jsfun.JsMain;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.PhoneUtils;

/**
 * 新闻报道ListView适配器
 */
public class MessageAdapter extends BaseAdapter{

	static class ViewHolder{
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvOtherInfo;
		private LinearLayout llContainer;
		private WebView wvImages;
		
		public ViewHolder(View v) {
			this.tvTitle = (TextView) v.findViewById(R.id.item_message_tv_title);
			this.tvContent = (TextView) v.findViewById(R.id.item_message_tv_content);
			this.tvOtherInfo = (TextView) v.findViewById(R.id.item_message_tv_otherinfo);
			this.llContainer = (LinearLayout) v.findViewById(R.id.item_message_ll_images);
			this.wvImages = (WebView) v.findViewById(R.id.item_message_wv_images);
		}
	}
	
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> mListItem;
	/**
	 * Cleared at the start of every setImages call, so it only holds the fragment for the row
	 * being bound.
	 */
	private String htmls = "";
	
	public MessageAdapter(Activity activity, ArrayList<HashMap<String, Object>> listItem) {
		this.mListItem = listItem;
		this.inflater = LayoutInflater.from(activity);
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row and ViewHolder are inflated on every call and convertView is never reused, so
		// each row gets its own WebView.
		View view = inflater.inflate(R.layout.item_message, parent, false);
		ViewHolder holder = new ViewHolder(view);
		if(HelpUtils.isnotNull(mListItem)){
			HashMap<String, Object> item = mListItem.get(position);
			if(HelpUtils.isnotNull(item)){
				 holder.tvTitle.setText(HelpUtils.isnotNull(item.get("title")) ? "" + item.get("title") : "暂无");
				 holder.tvContent.setText(HelpUtils.isnotNull(item.get("content")) ? "" + item.get("content") : "暂无");
				 String time = HelpUtils.isnotNull(item.get("time")) ? "" + item.get("time") : "未知";
				 String contact = HelpUtils.isnotNull(item.get("contact")) ? "" + item.get("contact") : "未命名";
				 String phone = HelpUtils.isnotNull(item.get("phone")) ? "" + item.get("phone") : "未知";
				 // For contact c, phone p and time t this reads c（p）于  t 上报成功, with placeholders
				 // in place of missing parts.
				 holder.tvOtherInfo.setText(contact+"（"+phone+"）于  " + time + " 上报成功");
				 List<String> imageList = new ArrayList<String>();
				 //有图片就显示，没图片就隐藏
				 if(HelpUtils.isnotNull(item.get("photo")) && !item.get("photo").toString().equals("无")){
					 holder.llContainer.setVisibility(View.VISIBLE);
					 // Each comma-separated name is prefixed with Constant.IMAGEURL3, so
					 // a.jpg,b.jpg gives two URLs. String.split drops trailing empty pieces but
					 // keeps inner ones, so a,,b yields a middle URL equal to IMAGEURL3 alone.
					 String[] split = item.get("photo").toString().split(",");
					 for(int i = 0, size = split.length;i < size; i++){
						 imageList.add(Constant.IMAGEURL3 + split[i]);
					 }
					 setImages(imageList, holder.wvImages);
				 }else {
					 // A missing photo value or the literal 无 hides the image area, and the
					 // WebView is then not loaded.
					 holder.llContainer.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
	
	/**
	 * 加载图片进webview
	 */
	private void setImages(List<String> imageList, WebView mWebView) {
		htmls = "";
		if(imageList != null && imageList.size() >= 1){
			for(int i = 0, size = imageList.size(); i < size; i++){
				// htmlEncode escapes quotes and angle brackets so a URL cannot close the src
				// attribute. Each image is drawn at 80 by 80 pixels with a 5-pixel margin.
				htmls += "<img src='" + TextUtils.htmlEncode(imageList.get(i)) + "' style='width:80px;height:80px;margin:5px;' ></img>";
			}
		}
		// The fragment is stored under the key data1 before item_message.html is loaded into this
		// row's WebView.
		PhoneUtils.putDataToHtml("data1",htmls);
		mWebView.setFocusable(false);//禁止WebView获取焦点
		JsMain.loadPage(mWebView, "item_message.html");
	}
}
