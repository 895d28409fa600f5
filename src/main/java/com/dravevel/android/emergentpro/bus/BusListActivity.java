/*
 * Lists tour buses page by page, with a search by plate number, a running-bus total and a clock
 * whose seek bar steps each second. getData asks RequestData for page pageNo of Constant.BUSURL
 * with a search text, appends the parsed rows to listItems and advances pageNo; emptySearch resets
 * list, adapter and page before asking again. More pages are requested when the last row shows,
 * and a search starts on Enter or when the box is emptied. Tapping a row opens BusLocusMapActivity
 * with that row's busnum. The clock runnable reposts itself on handler, and the lifecycle methods
 * remove or restart it.
 */
package com.dravevel.android.emergentpro.bus;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.BusAdapter;
import com.dravevel.android.emergentpro.map.BusLocusMapActivity;
import com.dravevel.android.emergentpro.map.MapActivity;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import z.com.basic.DateUtil;
import z.com.basic.Log;
import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

/**
 * 描述：大巴车信息管理
 */
public class BusListActivity extends BaseActivity implements View.OnKeyListener,AdapterView.OnItemClickListener,View.OnClickListener {
	private PullToRefreshListView mListView;
	private LinearLayout llNoData, llNoNetwork;
	private AutoCompleteTextView actvSearch;//搜索框
	private ImageButton ibClearKey;// 清除按钮
	private TextView tvTitleNum,tvTime,tvTotal;//tvTime:标题时间，tvTotal总巴士数
	private SeekBar sbProgress;//线条
	/**
	 * pageNo is the next page to request: it starts at 1, rises after each reply with data and
	 * goes back to 1 in emptySearch.
	 */
	private int total,pageNo=1;
	/**
	 * Rows of every loaded page in request order; BusAdapter is built over this list the first
	 * time a page arrives.
	 */
	private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	private BusAdapter adapter=null;
	private String strSearch="";//欲搜索的字符
	private String strTime="";
	private Handler handler = new Handler();// 定时器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_bus);
		setBaseInfo("旅游大巴", true,"地图",this);
		initView();
		getBusCountData();//大巴统计
		getData("");//请求服务器大巴列表
	}
	private void getData(String search) {
		RequestData.getUrlList(this, pageNo,search,Constant.BUSURL, new RequestData.RequestTwoInterface() {
			@Override
			public void returnFailer(int code) {
				// As handled here, code 2 means no network and 3 means no more data. Each shows a
				// full-screen tip only while nothing is listed; otherwise a toast appears and the
				// loaded rows stay visible.
				switch (code) {
				case 2:
					if(listItems.size()==0){
						llNoData.setVisibility(View.GONE);
						llNoNetwork.setVisibility(View.VISIBLE);
					}else{
						ShowToast.showText("暂无网络，无法加载更多信息，请检查网络！");
					}
					break;
				case 3:
					if(listItems.size()==0){
						llNoData.setVisibility(View.VISIBLE);
						llNoNetwork.setVisibility(View.GONE);
					}else{
						ShowToast.showText("数据加载完毕！");
					}
					break;
				default:
					break;
				}
			}
			@Override
			public void returnData(String data,int size) {
				// Advanced on each reply, so the next scroll-triggered request asks for the
				// following page.
				pageNo++;
				ArrayList<HashMap<String, Object>> lv=JSONUtils.getListfromJsonStr(data);
				listItems.addAll(lv);
				// If the first reply brings no rows, the tips stay as they were and no adapter is
				// made.
				if(null!=listItems&&listItems.size()>=1){
					llNoData.setVisibility(View.GONE);
					llNoNetwork.setVisibility(View.GONE);
					if(null==adapter){
						adapter=new BusAdapter(BusListActivity.this, listItems);
						mListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	/**
	 * 获取统计数据
	 */
	private void getBusCountData(){
		RequestData.getUrlList(this, 1,"",Constant.BUSCOUNTURL, new RequestData.RequestTwoInterface() {
			@Override
			public void returnFailer(int code) {
				tvTotal.setText("未知");
			}
			@Override
			public void returnData(String data,int size) {
				ArrayList<HashMap<String, Object>> lv=JSONUtils.getListfromJsonStr(data);
				if(null!=lv&&lv.size()>=1){
					// Shows runbuscount of the first row, for example 12; a reply without rows
					// leaves the text as it was.
					tvTotal.setText(""+lv.get(0).get("runbuscount"));
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The one-second runnable reposts itself, so it is removed here whether or not the
		// activity is finishing.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Stops the ticking while the screen is hidden; when finishing, onDestroy removes it
		// instead.
		if (!isFinishing() && handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (!isFinishing() && handler != null && runnable != null) {
			// initView already posts the runnable; removing it first keeps a single one-second loop.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
		super.onResume();
	}
	// 处理更新时间和进度条方法
	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				// The repost happens only inside this check, so the loop ends if the seek bar is
				// missing. An exception in showTime also ends it, since the repost is then
				// skipped.
				if (sbProgress != null) {
					showTime();
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 方法描述：时间显示划动
	 */
	private void showTime() {
		strTime=DateUtil.getNowDateTime();
		tvTime.setText(strTime);
		int currentProgress = sbProgress.getProgress();
		// The bar counts 0 to 15 and wraps: at 14 the next tick gives 15, and at 15 it gives 0, so
		// one sweep takes 16 seconds.
		if (currentProgress >= 15) {
			sbProgress.setProgress(0);
		} else {
			sbProgress.setProgress(currentProgress + 1);
		}
	}
	
	private void initView() {
		tvTitleNum=(TextView) findViewById(R.id.tv_title_total_bus);
		tvTitleNum.setText(SplashActivity.propertiesmap.get("busListTitle"));
		//网络
		llNoData = (LinearLayout) findViewById(R.id.ll_tip_no_data);
		llNoNetwork = (LinearLayout) findViewById(R.id.ll_tip_no_network);
		
		actvSearch=(AutoCompleteTextView) findViewById(R.id.include_actv_search);
		actvSearch.setHint("请输入大巴车牌号搜索");
		actvSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Fires for every edit, including the setText("") in onClick. A non-empty text
				// only refreshes the drop-down suggestions, while an empty box reloads the full
				// list.
				strSearch=actvSearch.getText().toString().trim();
				if(strSearch.length()>=1){
					SpFile.dropTextView(BusListActivity.this, actvSearch, Constant.SEARCH4BUS, strSearch);
				}
				else{
					/**全部清空后搜索全部*/
					emptySearch("");
				}
			}
		});
		
		ibClearKey=(ImageButton) findViewById(R.id.include_ib_clear);
		actvSearch.setOnKeyListener(this);
		tvTime=(TextView) findViewById(R.id.include_tv_time);
		sbProgress=(SeekBar) findViewById(R.id.include_sb_progress);
		
		tvTotal=(TextView) findViewById(R.id.bus_tv_total);
		actvSearch=(AutoCompleteTextView) findViewById(R.id.include_actv_search);
		mListView = (PullToRefreshListView) findViewById(R.id.bus_pull_refresh_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				int current=listItems.size();
				// Pages are taken to hold 20 rows. With 40 rows loaded, 40 % 20 == 0 and the next
				// page is requested; with 35, or with fewer than 20, the last page was short and
				// only the end toast shows.
				if(current>=20&&current!=total){
					if(current%20==0){
						// Uses the last query so further pages keep the same filter.
						if(HelpUtils.isnotNull(strSearch)){
							getData(strSearch);
						}
						else{
							getData("");
						}
					}else{
						ShowToast.showText("数据加载完毕");
					}
				}else{
					ShowToast.showText("数据加载完毕");
				}
			}
		});
		llNoData.setOnClickListener(this);
		// Fills the clock at once; the posted runnable then updates it every second.
		showTime();
		handler.postDelayed(runnable, 1000);// 设置每秒更新一次
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.z_main_btn_top_menu:
			Bundle bundle=new Bundle();
			bundle.putString("map_data_type", "map_data_type_bus");
			PhoneUtils.hrefActivity(BusListActivity.this, new MapActivity(),bundle,1);
			// Opening the map keeps the current search.
			return;
		case R.id.ll_tip_no_data:
			// Clearing the search box below fires the text watcher, whose emptySearch("") reloads
			// the whole list once.
		default:
			break;
		}
		// Runs after a click on the no-data tip: clears the current search.
		actvSearch.setText("");
		strSearch="";
		ibClearKey.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Read on every key event, so strSearch follows the box even for keys other than Enter;
		// returning false lets the field still handle the key.
		strSearch=actvSearch.getText().toString().trim();
		if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
			// Enter on an empty box does nothing; a non-empty query is saved to history and starts
			// a fresh search from page 1.
			if(HelpUtils.isnotNull(strSearch)){
				Common.hideInputWindow(BusListActivity.this);
				SpFile.saveHistory(strSearch,Constant.SEARCH4BUS);
				SpFile.dropTextView(BusListActivity.this, actvSearch, Constant.SEARCH4BUS, strSearch);
				emptySearch(strSearch);
			}
		}
		return false;
	}
	
	private void emptySearch(String search){
		// Clearing the list and dropping the adapter together make getData rebuild from page 1 for
		// the new query. The list view is told of the cleared rows, as it keeps showing them
		// until a reply brings new ones (a search without results brings none).
		listItems.clear();
		if(null!=adapter)
			adapter.notifyDataSetChanged();
		adapter=null;
		pageNo=1;
		getData(search);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions are shifted by one, so position 1 maps to the first entry of listItems.
		int index=position-1;
		if(null!=listItems){
			HashMap<String, Object> map=listItems.get(index);
			if(null!=map){
				Bundle bundle=new Bundle();
				// Concatenation with "" turns a missing busnum into the text "null".
				bundle.putString("busnum", map.get("busnum")+"");
				PhoneUtils.hrefActivity(this, new BusLocusMapActivity(), bundle, 0);
				return;
			}
		}
		Log.e("hahah");
	}
}
