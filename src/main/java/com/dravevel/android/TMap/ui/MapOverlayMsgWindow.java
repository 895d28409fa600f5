/*
 * Card view shown under the map for one overlay. setModel fills a number, a title and up to four
 * text lines chosen by modelType. It shows the track button only for buses that have a listener.
 * Each call resets every line, the button and the card click handler, so one card can be reused.
 */
package com.dravevel.android.TMap.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevel.android.TMap.entity.OverlayModel;
import com.example.tianmapproject.R;

import z.com.systemutils.HelpUtils;

/**
 * 地图底部的信息卡片，按 modelType 显示景区、酒店、旅行社或大巴的信息
 */
public class MapOverlayMsgWindow extends LinearLayout {

	/** 大巴卡片上“轨迹”按钮的点击 */
	public interface TipFillClickListener {
		void onTipFillClick();
	}

	private TextView tvIndex, tvTitle;
	/**
	 * Four slots cover the longest layout, the travel agency card; shorter cards hide the rest.
	 */
	private TextView[] tvLines = new TextView[4];
	private Button btnTrack;

	public MapOverlayMsgWindow(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.map_overlay_msg_window, this, true);
		tvIndex = (TextView) findViewById(R.id.map_msg_tv_index);
		tvTitle = (TextView) findViewById(R.id.map_msg_tv_title);
		tvLines[0] = (TextView) findViewById(R.id.map_msg_tv_line1);
		tvLines[1] = (TextView) findViewById(R.id.map_msg_tv_line2);
		tvLines[2] = (TextView) findViewById(R.id.map_msg_tv_line3);
		tvLines[3] = (TextView) findViewById(R.id.map_msg_tv_line4);
		btnTrack = (Button) findViewById(R.id.map_msg_btn_track);
	}

	/**
	 * @param index 1 开始的编号，与地图标记编号一致
	 * @param tipListener 轨迹按钮监听，仅大巴显示，可为 null
	 * @param onClick 点击卡片
	 */
	public void setModel(OverlayModel model, int index, final TipFillClickListener tipListener, View.OnClickListener onClick) {
		tvIndex.setText(String.valueOf(index));
		tvTitle.setText(v(model.title));
		String[] lines;
		// Type 0 (scenic spot) gets two lines, 2 (travel agency) four, and 3 (bus) three, with the
		// raw coordinate text last. Anything else, including 1 (hotel), gets the three-line
		// default.
		switch (model.modelType) {
			case 0:
				lines = new String[]{"等级：" + v(model.subTitle), "地址：" + v(model.address)};
				break;
			case 2:
				lines = new String[]{"类型：" + v(model.subTitle), "联系人：" + v(model.contactor) + "  电话：" + v(model.phone),
						"地址：" + v(model.address), "在途团队：" + v(model.teamInfo)};
				break;
			case 3:
				lines = new String[]{"团队：" + v(model.subTitle), "导游：" + v(model.contactor) + "  电话：" + v(model.phone), v(model.address)};
				break;
			default:
				lines = new String[]{"类型：" + v(model.subTitle), "联系人：" + v(model.contactor) + "  电话：" + v(model.phone),
						"地址：" + v(model.address)};
				break;
		}
		for (int i = 0; i < tvLines.length; i++) {
			// Unused slots are hidden and cleared so that text from a previous model does not
			// linger; a bus card leaves slot four gone.
			tvLines[i].setVisibility(i < lines.length ? View.VISIBLE : View.GONE);
			tvLines[i].setText(i < lines.length ? lines[i] : "");
		}
		// 轨迹按钮只给大巴
		if (model.modelType == 3 && tipListener != null) {
			btnTrack.setVisibility(View.VISIBLE);
			btnTrack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tipListener.onTipFillClick();
				}
			});
		} else {
			btnTrack.setVisibility(View.GONE);
		}
		// Replaces the card listener from any earlier setModel call.
		setOnClickListener(onClick);
	}

	/**
	 * Substitutes the placeholder text for any value that HelpUtils.isnotNull rejects, so no line
	 * shows a missing value.
	 */
	private static String v(String s) {
		return HelpUtils.isnotNull(s) ? s : "暂无";
	}
}
