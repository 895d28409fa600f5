/*
 * Shows scenic spots, hotels, travel agencies and buses as numbered markers on a Tianditu map,
 * with a swipeable pager of info cards below that stays in step with the marker focus. On start it
 * reads the requested type and reverse-geocodes the device location to a city, then maps that city
 * to a region id; without a location it uses the first city option or a default region. getData
 * clears the map and builds the request URL from the region and level filters. It splits the rows
 * into a cached full list (no search, no filter) and a temp list (searched or filtered), then
 * draws them through addOverlay and builds one card per model in the same order. The overlay kept
 * at index 0 of the map and the static currentIndex tie marker taps, page swipes and focus
 * together; tab switches reuse a non-empty cached list when no filter is set.
 */
package com.dravevel.android.emergentpro.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.TMap.dao.MapUtil;
import com.dravevel.android.TMap.entity.OverlayModel;
import com.dravevel.android.TMap.ui.CustomViewPager;
import com.dravevel.android.TMap.ui.MapOverlayMsgWindow;
import com.dravevel.android.emergentpro.bus.BusListActivity;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.EType;
import com.dravevel.android.emergentpro.common.InitList;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.common.ShowDialog;
import com.dravevel.android.emergentpro.scenery.SceneryListActivity;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.dravevel.android.emergentpro.view.AutoCompleteTextViewWithCenterDrawable;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.ItemizedOverlay;
import com.tianditu.android.maps.MapController;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.MyLocationOverlay;
import com.tianditu.android.maps.Overlay;
import com.tianditu.android.maps.OverlayItem;
import com.tianditu.android.maps.TGeoAddress;
import com.tianditu.android.maps.TGeoDecode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

/**
 * 地图模块
 */
public class MapActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, TGeoDecode.OnGeoResultListener {
	private MapView mMapView;
	/** 景区、洒点、旅行社的筛选标题 */
	private RadioGroup rg_top;
	private Button btnLevel;//景区等级、旅行社和酒店的星级
	private Button btnRegion;//区域选择框
	private ImageButton ibClearKey;
	private AutoCompleteTextViewWithCenterDrawable actvSearch;
	private String strSearch;

	private CustomViewPager viewPager;//信息显示的面板
	private LinearLayout llLevelFilter, llRegionFilter;
	private LinearLayout ll_bottm_filter;//景区等级、区域选择控件的布局

	/**
	 * Rebuilt by every addOverlay call; the rest of the class reads the item overlay back from
	 * mMapView.getOverlays().get(0) rather than from this field.
	 */
	private OverItemT mOverlay = null;//覆盖物的利器
	/**
	 * The left list holds the region (city) options and is built once; the right list holds the
	 * level options for the current type and is rebuilt on each initDiffData call.
	 */
	private ArrayList<EType> leftFilterList, rightFilterList;//景区、洒点、旅行社左右筛选条件的集合
	private LocationManager lm;
	/**
	 * 定位所需的变量
	 */
	private MyLocationOverlay myLocation;
	private MapController mMapController;
	/**
	 * May be null when no fix is available; initData then skips reverse geocoding and fetches with
	 * a default region.
	 */
	private Location mLocation;
	private GeoPoint myLocationPoint;

	/**
	 * Static, so it is shared by every instance of this activity; set by page selection and by
	 * marker taps, and read by the focus listener to restore focus to that item.
	 */
	public static int currentIndex = 0;//标记当前点所在滑动页面的索引号
	private String dataType;//目标类型标识

	/**存储旅行社洒点信息的集合*/
	private ArrayList<OverlayModel> scenics = new ArrayList<OverlayModel>(), hotels = new ArrayList<OverlayModel>(), agencys = new ArrayList<OverlayModel>();
	private ArrayList<OverlayModel> buses = new ArrayList<OverlayModel>();
	/************** 搜索定位所用数据临时集合  *************/
	private ArrayList<OverlayModel> scenicsTemp = new ArrayList<OverlayModel>(), hotelsTemp = new ArrayList<OverlayModel>(), agencysTemp = new ArrayList<OverlayModel>();
	private ArrayList<OverlayModel> busTemp = new ArrayList<OverlayModel>();



	/***景区筛选使用的变量***/
	private String leftFilter = "", rightFilter = "";//左右筛选的ID值
	/**
	 * The region dialog title is read from the splash properties once, when the activity instance
	 * is created; the level title is set by initDiffData for each type.
	 */
	private String 	strLeftFilterTitle = SplashActivity.propertiesmap.get("searchCity")//左右选择的标题提示性文字
			, strRightFilterTitle;

	/******** SHOW_SCENIC为查找景区，SHOW_HOTEL为查找酒店，SHOW_AGENCY为旅行社，SHOW_BUS为大巴 *********/
	private byte currType = SHOW_SCENIC;//标记当前的查询的类型



	/*********** 覆盖额数据类型  **************/
	private static final byte SHOW_SCENIC = 1;
	private static final byte SHOW_HOTEL = 2;
	private static final byte SHOW_AGENCY = 3;
	private static final byte SHOW_BUS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_map);
		// Read before initView, which hides the top type tabs whenever a type is given.
		dataType = getIntent().getStringExtra("map_data_type");
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// May be null; see initData for the fallback path.
		mLocation = PhoneUtils.getMyLocation(this, lm);
		// initView must run first because initMap and initData use the views it looks up; the
		// listeners are attached last, after initData may already have started a fetch.
		initView();
		initMap();
		initData();
		setListener();
	}

	/**
	 * @ 查询定位所在城市，使用天地图api
	 */
	private void getMyCityOverLay() {
		Log.i("map_debug", "成功定位");
		Double lat = mLocation.getLatitude();
		Double lon = mLocation.getLongitude();
		// The next line scales each coordinate by a million and truncates it to int for the E6
		// point, e.g. latitude 30.5 becomes 30500000 and longitude 104.25 becomes 104250000.
		Log.i("map_debug", "经度："+lon+",纬度："+lat);
		//GeoPoint(int latitudeE6, int longitudeE6) 注意这里参数的顺序是纬度，经度。
		GeoPoint gp = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));//构造天地图API坐标

		// This activity is the result listener, so the decoded city arrives in onGeoDecodeResult,
		// which sets the region filter and starts the first data fetch.
		TGeoDecode td = new TGeoDecode(this);//创建天地图查询类对象
		td.search(gp);
	}

	/**
	 * @ 地图基础信息配置
	 */
	private void initMap(){
		mMapView.setDrawOverlayWhenZooming(false);
		myLocation = new MyLocationOverlay(this, mMapView);
		mMapController = mMapView.getController();
		// Starting zoom; each successful fetch sets it again (10, or 12 for agencies).
		mMapController.setZoom(10);
	}

	/**
	 * 设置覆盖物marker样式，及焦点变换监听事件
	 *
	 * */
	private void setFocusedOverlayMarker(final int index) {
		// Does nothing while the map has no overlays, e.g. after getData cleared them and before
		// its response arrives. Overlay 0 is assumed to be the item overlay placed by addOverlay.
		if(mMapView.getOverlays().size() >= 1){
			final OverItemT overLays = (OverItemT) mMapView.getOverlays().get(0);
			// Every marker is redrawn with its 1-based number: the one at index gets the overlay2
			// background, all others overlay; e.g. index 2 of 5 highlights the marker numbered 3.
			for (int i = overLays.GeoList.size() - 1; i > -1; i--) {
				if (i == index) {
					overLays.GeoList.get(i).setMarker(
							MapUtil.convertLayoutToDrawable(this,
									(i + 1), com.example.tianmapproject.R.drawable.overlay2));
				} else {
					overLays.GeoList
							.get(i)
							.setMarker(
									MapUtil.convertLayoutToDrawable(this,
											(i + 1),
											com.example.tianmapproject.R.drawable.overlay));
				}
			}
			// Focus starts on item 0 whatever the index; the listener set afterwards handles later
			// focus changes by moving focus to currentIndex, and an out-of-range index (a shorter
			// new list) is caught and only logged.
			overLays.setFocus(overLays.GeoList.get(0));
			overLays.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {

				@Override
				public void onFocusChanged(
						ItemizedOverlay<?> arg0,
						OverlayItem arg1) {
					OverItemT overLays = (OverItemT) mMapView
							.getOverlays().get(0);
					try{
						overLays.setFocus(overLays.GeoList.get(currentIndex));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

		}
	}

	private void setListener(){
		/**
		 * 顶部RadioGroup选项切换监听
		 * */
		rg_top.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing first means setFocusedOverlayMarker at the end of this handler only
				// acts when a cached list was drawn; when a fetch was started instead, the fetch
				// callback does the marker setup itself.
				if(mMapView.getOverlays() != null && mMapView.getOverlays().size() > 0){
					mMapView.getOverlays().clear();
				}
				if (checkedId == R.id.rb_scenic) {
					ll_bottm_filter.setVisibility(View.VISIBLE);
					initDiffData(SHOW_SCENIC);
					// The cache is reused only when it is non-empty and neither filter is set.
					// Otherwise the level filter is reset, because the level options were just
					// rebuilt for this type, while the region filter is kept and sent with the
					// fetch.
					if(scenics.size() > 0 && TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
						currType = SHOW_SCENIC;
						addOverlay(scenics);
						mMapController.setZoom(10);
						viewPager.setAdapter(new OverlayMsgAdapter(scenics, MapActivity.this,null));
					}else{
						rightFilter = "";
						getData("", Constant.SCENICURL, SHOW_SCENIC, true);
					}
				} else if (checkedId == R.id.rb_hotel) {
					ll_bottm_filter.setVisibility(View.VISIBLE);
					initDiffData(SHOW_HOTEL);
					if(hotels.size() > 0 && TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
						currType = SHOW_HOTEL;
						addOverlay(hotels);
						mMapController.setZoom(10);
						viewPager.setAdapter(new OverlayMsgAdapter(hotels, MapActivity.this,null));
					}else{
						rightFilter = "";
						getData("", Constant.HOTELURL, SHOW_HOTEL, true);
					}
				} else if (checkedId == R.id.rb_agency) {
					ll_bottm_filter.setVisibility(View.VISIBLE);
					initDiffData(SHOW_AGENCY);
					if(agencys.size() > 0 && TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
						currType = SHOW_AGENCY;
						mMapController.setZoom(10);
						addOverlay(agencys);
						viewPager.setAdapter(new OverlayMsgAdapter(agencys, MapActivity.this,null));
					}else{
						rightFilter = "";
						getData("", Constant.AGENCYURL, SHOW_AGENCY, true);
					}
				} else if(checkedId == R.id.rb_bus){
					// Buses have no filter bar, and a non-empty bus cache is reused without
					// checking the filters; the card tip listener opens the bus track screen for
					// the card shown.
					ll_bottm_filter.setVisibility(View.GONE);
					if(buses.size() > 0){
						currType = SHOW_BUS;
						addOverlay(buses);
						mMapController.setZoom(10);
						viewPager.setAdapter(new OverlayMsgAdapter(buses, MapActivity.this, new MapOverlayMsgWindow.TipFillClickListener(){
							@Override
							public void onTipFillClick() {
								jumpToBusLocus(buses);
							}
						}));
					}else{
						getData("", Constant.BUSURL, SHOW_BUS, true);
					}
				}
				setFocusedOverlayMarker(0);
			}
		});


		/**
		 * 底部viewpager的显示信息切换监听
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				setFocusedOverlayMarker(position);
				// While a reload is pending the overlays are cleared and the old pages still show, so
				// there is no marker to move to. Otherwise the adapter is built from the same list as
				// the overlay.
				if(mMapView.getOverlays().size() < 1)
					return;
				// Pans to the marker for the selected page and focuses it; the focus listener from
				// setFocusedOverlayMarker then restores focus to currentIndex, which now equals
				// this position.
				mMapView.getController().animateTo(((OverItemT)mMapView.getOverlays().get(0)).GeoList.get(position).getPoint());
				OverItemT overLays = (OverItemT) mMapView.getOverlays().get(0);
				try{
					overLays.setFocus(overLays.GeoList.get(position));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});


		//筛选条件左右选择框的点击监听
		llLevelFilter.setOnClickListener(this);
		llRegionFilter.setOnClickListener(this);

		/**
		 * 搜索框文本内容变化监听
		 * */
		actvSearch.addTextChangedListener(mTextWatcher);
		/**
		 * 搜索框的键盘搜索事件监听
		 * */
		actvSearch.setOnKeyListener(this);
	}

	/**
	 * 跳转到大巴路线详情界面
	 * @param models
     */
	private void jumpToBusLocus(List<OverlayModel> models){
		// Uses the pager's current page as the index into models, which holds because the adapter
		// builds one page per model in list order.
		Bundle bundle = new Bundle();
		int currIndex = viewPager.getCurrentItem();
		bundle.putString("busnum", models.get(currIndex).title);
		PhoneUtils.hrefActivity(MapActivity.this, new BusLocusMapActivity(), bundle, 1);
	}

	/**
	 * 不同的筛选的初始化
	 * @param dataType 1代表景区，2代表酒店，3代表旅行社，4代表大巴
	 */
	private void initDiffData(byte dataType){
		// Left empty for buses, so the level dialog title then carries no type name.
		String strWeidu = "";
		if(dataType == SHOW_HOTEL)
			strWeidu = "酒店";
		else if(dataType == SHOW_AGENCY)
			strWeidu = "旅行社";
		else if(dataType == SHOW_SCENIC)
			strWeidu = "景区";


		// City options are built only on the first call or while empty; the region button shows
		// the first option's key, or the default city name from the splash properties when no list
		// is returned.
		if(leftFilterList == null || leftFilterList.size() < 1){
			leftFilterList = InitList.initCities(MapActivity.this, true);
			btnRegion.setText(leftFilterList != null ? leftFilterList.get(0).getKey() : SplashActivity.propertiesmap.get("cityName"));
		}
		strRightFilterTitle = new StringBuffer().append("按").append(strWeidu).append("等级选择").toString();
		// Type code passed to InitList.initTypes: hotel 1, agency 2, scenic 3, anything else 0;
		// these match the "type" extras the card click puts in OverlayMsgAdapter.
		rightFilterList = InitList.initTypes(MapActivity.this, (dataType == SHOW_HOTEL ? 1 : (dataType == SHOW_AGENCY ? 2 : (dataType == SHOW_SCENIC ? 3 : 0))), "", true);
		// The level button goes back to the first option each time the type changes.
		btnLevel.setText(rightFilterList != null ? rightFilterList.get(0).getKey() : SplashActivity.propertiesmap.get("searchLevel"));
		switch (dataType) {
			case SHOW_SCENIC:
				actvSearch.setHint("景点搜索");
				break;
			case SHOW_HOTEL:
				actvSearch.setHint("酒店搜索");
				break;
			case SHOW_AGENCY:
				actvSearch.setHint("旅行社搜索");
				break;
			case SHOW_BUS:
				actvSearch.setHint("大巴搜索");
				break;
		}
	}

	/**
	 * 从服务器获取数据，并生成覆盖物
	 * @param search
	 * @param overlay_type
	 */
	private void getData(final String search, String url, final byte overlay_type
			, final boolean isGetAll){
		// Clearing first leaves setFocusedOverlayMarker and onPageSelected with no overlay to act
		// on until the response arrives; the old pages stay in the pager meanwhile.
		if(mMapView.getOverlays() != null && mMapView.getOverlays().size() > 0){
			mMapView.getOverlays().clear();
		}
		// Set at request time, so history keys and filter refetches use this type even before the
		// data returns.
		currType = overlay_type;
		// Example: a hotel request with level "4" and region "51" appends "&type=4&regionid=51"; a
		// bus request with the same filters appends "&regionid=51".
		StringBuffer sBuffer = new StringBuffer("");
		// The level filter goes out as "&type=" for hotels and agencies and "&slevel=" for scenic
		// spots. Buses have no level, so a level left from another tab is not sent for them. The
		// region always goes out as "&regionid=", even when it is empty.
		sBuffer.append(url).append(overlay_type == SHOW_HOTEL || overlay_type == SHOW_AGENCY ? "&type=" : (overlay_type == SHOW_SCENIC?"&slevel=":"")).append(overlay_type == SHOW_BUS ? "" : rightFilter).append("&regionid=").append(leftFilter);
		// Full loads ask for up to 60 rows; refetches after a filter choice pass false and leave
		// the page size out.
		if(isGetAll)
			sBuffer.append("&pageSize=60");
		RequestData.getUrlList(this, 1, search, sBuffer.toString(), new RequestData.RequestTwoInterface(){
			@Override
			public void returnData(String content, int totalSize) {
				final ArrayList<HashMap<String, Object>> resultList = JSONUtils.getListfromJsonStr(content);
				// An empty or unparsable response only shows an error toast, leaving the map
				// without overlays and the previous cards in the pager.
				if(resultList != null && resultList.size() >= 1){
					final ArrayList<OverlayModel> models = new ArrayList<OverlayModel>();
					boolean isSearch = !TextUtils.isEmpty(search) ? true : false;
					switch (overlay_type) {
					case SHOW_SCENIC:
						// Both lists are emptied before filling, so a searched or filtered fetch
						// also empties the cache; a later tab switch then refetches, since reuse
						// needs a non-empty list.
						scenicsTemp.clear();
						scenics.clear();
						for(HashMap<String, Object> map : resultList){
							// Rows with a missing or non-positive coordinate_x are skipped. The
							// point is built as (coordinate_y, coordinate_x) times 1E6, e.g. x
							// 104.25 and y 30.5 give GeoPoint(30500000, 104250000).
							if(HelpUtils.isnotNull(map.get("coordinate_x")) && Double.valueOf(map.get("coordinate_x")+"") > 0){
								if(isSearch){
									scenicsTemp.add(new OverlayModel(
											map.get("name")+"",map.get("slevel")+"", map.get("address")+""
											, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
								}else{
									if(TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
										scenics.add(new OverlayModel(
												map.get("name")+"",map.get("slevel")+"", map.get("address") + ""
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}else{
										scenicsTemp.add(new OverlayModel(
												map.get("name")+"",map.get("slevel")+"", map.get("address") + ""
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}
								}
							}
						}
						// The pages and markers show the temp list whenever searching or
						// filtering, otherwise the full list.
						if(isSearch || !TextUtils.isEmpty(leftFilter) || !TextUtils.isEmpty(rightFilter)){
							models.addAll(scenicsTemp);
						}else{
							models.addAll(scenics);
						}
						mMapController.setZoom(10);
						break;
					case SHOW_HOTEL:
						hotelsTemp.clear();
						hotels.clear();
						for(HashMap<String, Object> map : resultList){
							if(HelpUtils.isnotNull(map.get("coordinate_x")) && Double.valueOf(map.get("coordinate_x")+"") > 0){
								if(isSearch){
									hotelsTemp.add(new OverlayModel(
											map.get("name")+"",map.get("type")+"",map.get("contactor")+""
											, map.get("phone")+"", map.get("address") + "",1
											, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
								}else{
									if(TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
										hotels.add(new OverlayModel(
												map.get("name")+"",map.get("type")+"",map.get("contactor")+""
												, map.get("phone")+"", map.get("address") + "",1
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}else{
										hotelsTemp.add(new OverlayModel(
												map.get("name")+"",map.get("type")+"",map.get("contactor")+""
												, map.get("phone")+"", map.get("address") + "",1
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}
								}
							}
						}
						if(isSearch || !TextUtils.isEmpty(leftFilter) || !TextUtils.isEmpty(rightFilter)){
							models.addAll(hotelsTemp);
						}else{
							models.addAll(hotels);
						}
						mMapController.setZoom(10);
						break;
					case SHOW_AGENCY:
						agencysTemp.clear();
						agencys.clear();
						for(HashMap<String, Object> map : resultList){
							if(HelpUtils.isnotNull(map.get("coordinate_x")) && Double.valueOf(map.get("coordinate_x")+"") > 0){
								if(isSearch){
									// The sixth argument is a team and head-count text, e.g.
									// teamtotal 3 and amount 40 give "3团/40人".
									agencysTemp.add(new OverlayModel(
											map.get("name")+"",map.get("type")+"",map.get("contactor")+""
											, map.get("phone")+"", map.get("address") + "",(map.get("teamtotal") + "团/" + map.get("amount") + "人")
											, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
								}else{
									if(TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
										agencys.add(new OverlayModel(
												map.get("name")+"",map.get("type")+"",map.get("contactor")+""
												, map.get("phone")+"", map.get("address") + "",(map.get("teamtotal") + "团/" + map.get("amount") + "人")
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}else{
										agencysTemp.add(new OverlayModel(
												map.get("name")+"",map.get("type")+"",map.get("contactor")+""
												, map.get("phone")+"", map.get("address") + "",(map.get("teamtotal") + "团/" + map.get("amount") + "人")
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}
								}
							}
						}
						if(isSearch || !TextUtils.isEmpty(leftFilter) || !TextUtils.isEmpty(rightFilter)){
							models.addAll(agencysTemp);
						}else{
							models.addAll(agencys);
						}
						// Agencies are shown one zoom step closer than the other types.
						mMapController.setZoom(12);
						try{
							double lng = Double.valueOf(resultList.get(0).get("coordinate_x")+"")*1E6;
							double lat = Double.valueOf(resultList.get(0).get("coordinate_y")+"")*1E6;
							// The point is built from coordinate_y then coordinate_x, the same order
							// as every marker in this class, so the map centres on the first returned
							// agency. A first row without coordinates is not centred on; addOverlay
							// below still moves the map to the first marker.
							mMapController.setCenter(new GeoPoint ((int)(lat), (int)(lng)));
						}catch(NumberFormatException e){

						}
						break;
					case SHOW_BUS:
						busTemp.clear();
						for(HashMap<String, Object> map : resultList){
							// Each bus row is parsed inside its own try, so a row with an
							// unparsable coordinate is dropped and the remaining rows still load.
							try{
								if(HelpUtils.isnotNull(map.get("coordinate_x")) && Double.valueOf(map.get("coordinate_x")+"") > 0){
									if(isSearch){
										// The card text shows longitude cut to 6 characters and
										// latitude to 5, e.g. 104.065321 gives "104.06" and
										// 30.6589 gives "30.65".
										busTemp.add(new OverlayModel(
												map.get("busnum")+"",map.get("tname")+"",map.get("guname")+""
												, map.get("guphone")+"", "经度："+cut(map.get("coordinate_x"), 6) + ";纬度："+cut(map.get("coordinate_y"), 5),3
												, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
									}else{
										// A region filter left by geocoding or another tab still
										// sends bus rows to busTemp, even though the bus URL
										// carries no level.
										if(TextUtils.isEmpty(leftFilter) && TextUtils.isEmpty(rightFilter)){
											buses.add(new OverlayModel(
													map.get("busnum")+"",map.get("tname")+"",map.get("guname")+""
													, map.get("guphone")+"", "经度："+cut(map.get("coordinate_x"), 6) + ";纬度："+cut(map.get("coordinate_y"), 5),3
													, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
										}else{
											busTemp.add(new OverlayModel(
													map.get("busnum")+"",map.get("tname")+"",map.get("guname")+""
													, map.get("guphone")+"", "经度："+cut(map.get("coordinate_x"), 6) + ";纬度："+cut(map.get("coordinate_y"), 5),3
													, new GeoPoint((int) (Double.valueOf(map.get("coordinate_y")+"") * 1E6), (int) (Double.valueOf(map.get("coordinate_x")+"") * 1E6))));
										}
									}
								}
							}catch(NumberFormatException e){

							}
						}
						if(isSearch || !TextUtils.isEmpty(leftFilter) || !TextUtils.isEmpty(rightFilter)){
							models.addAll(busTemp);
						}else{
							models.addAll(buses);
						}
						mMapController.setZoom(10);
						break;
					}
					// If every row lacked coordinates, models is empty: addOverlay then only shows
					// a toast, the marker setup finds no overlay and the new adapter has no pages.
					addOverlay(models);
					setFocusedOverlayMarker(0);
					viewPager.setVisibility(View.VISIBLE);
					// The same tip listener is passed for every type; it opens the bus track
					// screen with the title of the model on the current page.
					viewPager.setAdapter(new OverlayMsgAdapter(models, MapActivity.this, new MapOverlayMsgWindow.TipFillClickListener(){
						@Override
						public void onTipFillClick() {
							jumpToBusLocus(models);
						}
					}));
				}else{
					ShowToast.showText("列表获取出错，请稍后再试！");
				}
			}

			@Override
			public void returnFailer(int errorCode) {
				// The pager stays hidden until the next successful response shows it again; the
				// map keeps no overlays.
				viewPager.setVisibility(View.GONE);
				ShowToast.showText("没有对应的搜索结果");
			}
		});
	}

	private void initData() {
		// With no type extra the top tabs remain visible and scenic is the default type.
		if(TextUtils.isEmpty(dataType))
		{
			initDiffData(SHOW_SCENIC);
			currType = SHOW_SCENIC;
			setBaseInfo(getString(com.example.tianmapproject.R.string.title_for_map), true, "", null);
		}else if("map_data_type_scenic".equals(dataType))
		{
			initDiffData(SHOW_SCENIC);
			currType = SHOW_SCENIC;
			setBaseInfo(getString(com.example.tianmapproject.R.string.title_for_map_scenic), true, "", null);
		}
		else if("map_data_type_hotel".equals(dataType))
		{
			initDiffData(SHOW_HOTEL);
			currType = SHOW_HOTEL;
			setBaseInfo(getString(com.example.tianmapproject.R.string.title_for_map_hotel), true, "", null);
			setBaseInfo(getString(com.example.tianmapproject.R.string.title_for_map_hotel), true, "", null);
		}
		else if("map_data_type_bus".equals(dataType))
		{
			// The bus path skips initDiffData, so both filter lists stay null: the region falls
			// back to the default below, and the filter dialogs only show a toast.
			ll_bottm_filter.setVisibility(View.GONE);
			currType = SHOW_BUS;
			setBaseInfo(getString(com.example.tianmapproject.R.string.title_for_map_bus), true, "", null);
		}
		else if("map_data_type_agency".equals(dataType))
		{
			initDiffData(SHOW_AGENCY);
			currType = SHOW_AGENCY;
			setBaseInfo(getString(com.example.tianmapproject.R.string.title_for_map_agency), true, "", null);
		}
		if(mLocation != null){
			getMyCityOverLay();//获取城市，在获取到返回时，才获取数据显示
		}else{
			// Without a location the fetch starts at once, using the first city option's value as
			// the region, or the default regionId from the splash properties when no city list was
			// built.
			if(leftFilterList != null){
				leftFilter = leftFilterList.get(0).getValue();
			}else{
				//使用默认地区
				leftFilter = SplashActivity.propertiesmap.get("regionId");
			}
			getData("", (currType == SHOW_AGENCY ? Constant.AGENCYURL : (currType == SHOW_HOTEL ? Constant.HOTELURL
					: (currType == SHOW_SCENIC ? Constant.SCENICURL : Constant.BUSURL)))
					, currType, true);
		}
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.main_mapview);
		rg_top = (RadioGroup) findViewById(R.id.top_rg);
		btnLevel = (Button) findViewById(R.id.tv_choose_level);
		btnRegion = (Button) findViewById(R.id.tv_choose_region);
		llLevelFilter = (LinearLayout) findViewById(R.id.ll_level_filter);
		llRegionFilter = (LinearLayout) findViewById(R.id.ll_region_filter);
		ll_bottm_filter = (LinearLayout) findViewById(R.id.ll_bottm_filter);

		actvSearch = (AutoCompleteTextViewWithCenterDrawable) findViewById(R.id.include_actv_search);
		ibClearKey = (ImageButton) findViewById(R.id.include_ib_clear);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one alive, so nearby cards are not
		// rebuilt while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		if(!TextUtils.isEmpty(dataType))
		{
			rg_top.setVisibility(View.GONE);
		}
	}

	/**
	 * 将覆盖物数据显示在地图上
	 *
	 * @param overlayLists
	 */
	public void addOverlay(ArrayList<OverlayModel> overlayLists) {
		// A null or empty list only shows a toast and leaves the map's overlays as they are
		// (getData has already cleared them).
		if(overlayLists != null && overlayLists.size() >= 1){
			// The default marker is number 1 in the plain style; OverItemT then gives each item
			// its own numbered marker.
			mOverlay = new OverItemT(MapUtil.convertLayoutToDrawable(
					MapActivity.this, (1),
					com.example.tianmapproject.R.drawable.overlay), this,overlayLists);

			// Clearing keeps this overlay at index 0, where setFocusedOverlayMarker, onTap and
			// onPageSelected cast and read it.
			if (mMapView.getOverlays() != null && mMapView.getOverlays().size() > 0) {
				mMapView.getOverlays().clear();
			}

			mMapView.getOverlays().add(mOverlay);
			mMapView.getController().animateTo(overlayLists.get(0).overlayPoint);
			mMapView.postInvalidate();
		}else{
			ShowToast.showText("对不起，暂无对应覆盖物信息");

		}

	}

	/**
	 * The first n characters of a coordinate's text for the info card; a shorter text is shown whole.
	 */
	private static String cut(Object coordinate, int n) {
		// Any object becomes text by concatenation, so null becomes "null" and, being at most 6
		// characters, is shown whole; e.g. cut(104.123456, 6) gives "104.12".
		String text = "" + coordinate;
		return text.length() > n ? text.substring(0, n) : text;
	}

	private void myLocation() {
		myLocation.enableCompass();
		myLocation.enableMyLocation();
		// The location overlay is appended after any item overlay; the casts elsewhere rely on the
		// item overlay staying at index 0.
		mMapView.getOverlays().add(myLocation);
		myLocationPoint = myLocation.getMyLocation();
		// No fix yet gives a null point, and the map is then not moved.
		if (myLocationPoint != null) {
			mMapView.getController().animateTo(myLocationPoint);
		}
	}


	/**
	 * items覆盖物对象
	 *
	 *
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {
		/**
		 * Read directly by the activity's marker and focus code; item i matches model i, the card
		 * at page i and the marker numbered i + 1.
		 */
		public List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Context mContext;
		private OverlayItem overlayItem;

		/**
		 * 传递进入的要创建的所有点的list
		 */
		public OverItemT(Drawable marker, Context context
				, ArrayList<OverlayModel> overlays) {
			super(marker);
			mContext = context;
			int i = 1;
			for (OverlayModel point : overlays) {
				// Items are titled P1, P2, and so on, and each gets a marker showing its 1-based
				// number.
				overlayItem = new OverlayItem(point.overlayPoint, "P" + i, "point"+ i);
				overlayItem.setMarker(MapUtil.convertLayoutToDrawable(mContext, i, com.example.tianmapproject.R.drawable.overlay));
				GeoList.add(overlayItem);
				i++;
			}
			// Called only once GeoList is complete, since the base class reads the items back
			// through size() and createItem().
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		/**
		 * 覆盖物点击的处理
		 */
		@Override
		protected boolean onTap(int i) {
			// Moving the pager to page i fires onPageSelected when the page changes, which pans to
			// the marker; the loop below highlights the marker either way.
			currentIndex = i;
			viewPager.setCurrentItem(i);
			//变换Marker样式
			OverItemT overLays = (OverItemT) mMapView.getOverlays().get(0);
			// E.g. tapping index 1 of 3 draws marker 2 with overlay2 and markers 1 and 3 with
			// overlay.
			for (int j = 0; j < overLays.GeoList.size(); j++) {
				if (i == j) {
					overLays.GeoList.get(j).setMarker(
							MapUtil.convertLayoutToDrawable(mContext,
									(j + 1), com.example.tianmapproject.R.drawable.overlay2));
				} else {
					overLays.GeoList
							.get(j)
							.setMarker(
									MapUtil.convertLayoutToDrawable(mContext,
											(j + 1), com.example.tianmapproject.R.drawable.overlay));
				}
			}
			overLays.setFocus(overLays.GeoList.get(i));
			// Returning true marks the tap as handled.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0, MapView arg1) {
			return super.onTouchEvent(arg0, arg1);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent keyEvent, MapView mapView) {
			return super.onKeyUp(keyCode, keyEvent, mapView);
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
			return super.onTrackballEvent(event, mapView);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// The shadow flag is forced to false, so marker shadows are never drawn.
			super.draw(canvas, mapView, false);
		}

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			// Same as above for the timed draw: shadows are always off.
			return super.draw(canvas, mapView, false, when);
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			return super.onTap(arg0, arg1);
		}
	}

	/**
	 * 景区滑动页面ViewPager的数据适配器
	 *
	 *
	 */
	public class OverlayMsgAdapter extends PagerAdapter {

		/**
		 * Replaced by the list passed to the constructor, so pages and markers come from the same
		 * list.
		 */
		public List<OverlayModel> modelList = new ArrayList<OverlayModel>();
		private List<View> viewList = new ArrayList<View>();

		private Context context;
		/**
		 * Counts pages as they are built, so card numbers start at 1 and match the marker numbers.
		 */
		int i = 0;

		public OverlayMsgAdapter(List<OverlayModel> datas, Context context, MapOverlayMsgWindow.TipFillClickListener tipClickListener) {
			super();
			this.modelList = datas;
			this.context = context;
			// A null or empty list yields an adapter with no pages.
			if(modelList != null && modelList.size() > 0){
				for(final OverlayModel model : modelList){
					i++;
					MapOverlayMsgWindow	tipWindow = new MapOverlayMsgWindow(context);
					// A card click opens a list screen chosen by modelType: SceneryListActivity
					// with type "3", "1" or "2" for scenic, hotel or agency, or BusListActivity
					// with an empty bundle for buses; any other type opens nothing.
					tipWindow.setModel(model, i, tipClickListener, new View.OnClickListener(){
						private Bundle bundle;

						@Override
						public void onClick(View v) {
							Activity act = null;
							// modelType：0景区，1酒店，2旅行社，3大巴
							switch (model.modelType) {
								case 0:
									bundle = new Bundle();
									bundle.putString("type", "3");
									bundle.putString("level", "");
									act = new SceneryListActivity();
									break;
								case 1:
									bundle = new Bundle();
									bundle.putString("type", "1");
									bundle.putString("level", "");
									act = new SceneryListActivity();
									break;
								case 2:
									bundle = new Bundle();
									bundle.putString("type", "2");
									bundle.putString("level", "");
									act = new SceneryListActivity();
									break;
								case 3:
									bundle = new Bundle();
									act = new BusListActivity();
									break;
							}
							if(act != null){
								PhoneUtils.hrefActivity(MapActivity.this, act, bundle, 0);
							}
						}
					});
					viewList.add(tipWindow);
				}
			}

		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The modulo maps a position onto the view list; because getCount equals the list
			// size, it is the position itself.
			container.removeView(viewList.get(position % viewList.size()));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position % viewList.size()));
			return viewList.get(position % viewList.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_region_filter:
			showSelectDialog(1);
			break;
		case R.id.ll_level_filter:
			showSelectDialog(0);
			break;
		// Clearing the text also triggers mTextWatcher, which updates strSearch.
		case R.id.include_ib_clear:
			actvSearch.setText("");
			ibClearKey.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of Enter runs a search, so one key press searches once.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if(TextUtils.isEmpty(strSearch))
			{
				ShowToast.showText("请输入搜索关键字");
				return true;
			}
			// The searched word, not every typed prefix, goes into the history of the current type.
			String spKey = historyKey();
			SpFile.saveHistory(strSearch, spKey);
			SpFile.dropTextView(MapActivity.this, actvSearch, spKey, strSearch);
			// The URL follows currType, the same type whose history key was just used.
			switch (currType)
			{
				case SHOW_SCENIC:
					getData(strSearch, Constant.SCENICURL, currType, true);
					break;
				case SHOW_HOTEL:
					getData(strSearch, Constant.HOTELURL, currType, true);
					break;
				case SHOW_AGENCY:
					getData(strSearch, Constant.AGENCYURL, currType, true);
					break;
				case SHOW_BUS:
					getData(strSearch, Constant.BUSURL, currType, true);
					break;
			}
		}
		// Returns false after a search so the key still reaches the view's default handling; only
		// an empty search consumes it.
		return false;
	}

	/**
	 * 当前类型的搜索历史所存的键
	 */
	private String historyKey() {
		// Stays empty when currType is none of the four types.
		String spKey = "";
		switch (currType)
		{
			case SHOW_SCENIC:
				spKey = Constant.SEARCH4SCENERYMAP;
				break;
			case SHOW_HOTEL:
				spKey = Constant.SEARCH4HOTELMAP;
				break;
			case SHOW_AGENCY:
				spKey = Constant.SEARCH4AGENCYMAP;
				break;
			case SHOW_BUS:
				spKey = Constant.SEARCH4BUSMAP;
				break;
		}
		return spKey;
	}

	/**
	 * 搜索的内容改变监听类
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The trimmed text is kept for onKey. Each change with text shows the history kept
			// under the key for the current type.
			strSearch = actvSearch.getText().toString().trim();
			if (strSearch.length() >= 1) {
				ibClearKey.setVisibility(View.VISIBLE);
				if(HelpUtils.isnotNull(strSearch))
				{
					SpFile.dropTextView(MapActivity.this, actvSearch, historyKey(), strSearch);
				}
			}else{
				if(HelpUtils.isnotNull(strSearch)){
					strSearch = "";
					ibClearKey.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 显示筛选（景区等级、旅行社与酒店的级别）item弹出框
	 *
	 * @param i 1为区域筛选，其他为等级筛选
	 *
	 * */
	private void showSelectDialog(final int i) {
		// Any value other than 1 picks the level list, title and button.
		final ArrayList<EType> list = i == 1 ? leftFilterList : rightFilterList;
		final Button btnTitle = i == 1 ? btnRegion : btnLevel;
		// A list never built (the bus path) or empty shows only a toast.
		if (list != null && list.size() > 0) {
			ShowDialog.showRadioDialog(MapActivity.this, (i == 1 ? strLeftFilterTitle : strRightFilterTitle), btnTitle,
					list, new ShowDialog.DialogInterface(){

						@Override
						public void returnData(ArrayList<EType> filtList, String selectId) {
							// The dialog returns the list with its new selection and the chosen
							// id; both replace the stored ones, and the current type is refetched
							// without a page size, so a non-empty filter sends the rows to the
							// temp lists.
							if (i == 1) {
								leftFilterList = filtList;
								leftFilter = selectId;
							} else {
								rightFilterList = filtList;
								rightFilter = selectId;
							}
							String url = currType == SHOW_AGENCY ? Constant.AGENCYURL : (currType == SHOW_HOTEL ? Constant.HOTELURL
									: (currType == SHOW_SCENIC ? Constant.SCENICURL : Constant.BUSURL));
							getData("", url, currType, false);
						}

					});
		} else {
			ShowToast.showText(R.string.tip_for_no_type);
		}
	}

	@Override
	public void onGeoDecodeResult(TGeoAddress result, int error) {
		if (error == 0) { //检索结果。
			final String currCity = result.getCity();
			// The city list JSON is kept under "cities" and requested from the server only when no
			// copy is stored.
			String citys = SpFile.getString("cities");
			final String url = (currType == SHOW_AGENCY ? Constant.AGENCYURL : (currType == SHOW_HOTEL ? Constant.HOTELURL
					: (currType == SHOW_SCENIC ? Constant.SCENICURL : Constant.BUSURL)));
			if(!TextUtils.isEmpty(citys)){
				// getCityRegionId gives -1 when no city matches, which parses as not positive and
				// leads to an unfiltered fetch; e.g. a matched region 5101 becomes "5101", that
				// city is selected and up to 60 rows are requested.
				leftFilter = getCityRegionId(citys, currCity) + "";
				if(Integer.parseInt(leftFilter) > 0){
					setSelectCity(leftFilter);
					getData("", url, currType, true);
				}else{
					leftFilter = "";
					getData("", url, currType, false);
				}
			}else{
				RequestData.getCitys(MapActivity.this, new RequestData.RequestOneInterface(){
					@Override
					public void returnData(String content) {
						// Stored before use, so later starts skip the city request.
						SpFile.putString("cities", content);
						leftFilter = getCityRegionId(content, currCity) + "";
						if(Integer.parseInt(leftFilter) > 0){
							setSelectCity(leftFilter);
							getData("", url, currType, true);
						}else{
							leftFilter = "";
							getData("", url, currType, false);
						}
					}
				});
			}
		} else { //逆地理编码出错。
			final String url = (currType == SHOW_AGENCY ? Constant.AGENCYURL : (currType == SHOW_HOTEL ? Constant.HOTELURL
					: (currType == SHOW_SCENIC ? Constant.SCENICURL : Constant.BUSURL)));
			// On decode failure the region filter is cleared and the first fetch still runs, with
			// no page size.
			leftFilter = "";
			getData("", url, currType, false);
			ShowToast.showText("查询所在城市失败。");
			Log.i("map_debug", "天地图查询失败");
		}

	}

	/**
	 * @  设置选择的城市
	 * @param regionId：城市的ID
     */
	private void setSelectCity(String regionId){
		// Selects only the option whose value equals regionId and shows its key on the region
		// button; with no match every option is unselected and the button text stays.
		if(leftFilterList != null && leftFilterList.size() > 0){
			for(EType type : leftFilterList){
				if(type.getValue().equals(regionId)){
					type.setSelect(true);
					btnRegion.setText(type.getKey());
				}else{
					type.setSelect(false);
				}
			}
		}
	}

	/**
	 * 获取城市的Id
	 * @param citys：城市集合
	 * @param currCity：定位返回的当前城市名称
     * @return     返回城市ID
     */
	private int getCityRegionId(String citys, String currCity){
		int regionId = -1;
		ArrayList<HashMap<String, Object>> cityList = JSONUtils.getListfromJsonStr(citys);
		if(cityList != null && cityList.size() > 0){
			for(HashMap<String, Object> map : cityList){
				// A match needs the decoded city name to contain the list's cityname, and the
				// first match wins; e.g. a decoded "成都市" matches cityname "成都".
				if(currCity.contains(map.get("cityname")+"")){
					regionId = Integer.parseInt(map.get("region")+"");
					break;
				}
			}
		}
		// Stays -1 when the list is empty, unparsable or has no match.
		return regionId;
	}
}
