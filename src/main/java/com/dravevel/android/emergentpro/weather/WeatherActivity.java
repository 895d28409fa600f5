/*
 * Shows the weather for a city or a scenic spot and lets the user switch to another place.
 * onCreate picks the query: with no "resourceCode" extra it finds a region name from the app
 * properties or the cached city list and asks for city weather, otherwise it asks for scenic
 * weather by that code. Each weather reply goes through showWeather, which fills the forecast list
 * and the header from the first entry. A location chain (getMyLocationCity, searchGeoPointOfCity,
 * onGeoDecodeResult, getMyLocationCityWeather, parseCitysToSearch) maps the device position to a
 * cached city name, and currCity gates it so it only proceeds while no city is known.
 */
package com.dravevel.android.emergentpro.weather;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.dao.WeatherAdapter;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.tianditu.android.maps.GeoPoint;
import com.tianditu.android.maps.MapView;
import com.tianditu.android.maps.TGeoAddress;
import com.tianditu.android.maps.TGeoDecode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.JSONUtils;
import z.com.systemutils.PhoneUtils;

/**
 * Registered as the listener of each TGeoDecode it creates, so reverse-geocode results come back
 * in onGeoDecodeResult.
 */
public class WeatherActivity extends BaseActivity implements TGeoDecode.OnGeoResultListener {
	private TextView tvLocation, tvCurrentTemperature, tvWeatherDesc,
			tvTemperature;
	private ImageView ivWeatherIcon;
	private ListView mListView;
	/**
	 * Null or empty until a reverse geocode succeeds; while unset, the receiver, provider and
	 * location callbacks keep trying to locate, and it is passed to VenueOptionsActivity as
	 * "currCity".
	 */
	private String currCity;
	private Handler mHandler;
	private MapView mMapView = null;
	private LocationManager lm;
	/**
	 * Last fix used for geocoding; the delayed check in getMyLocationCity reports failure when it
	 * is still null after 10 seconds.
	 */
	private Location mLocation;
	private String providerName;
	private MyLocationListener mLocationListener;
	private String resourceCode;
	private MyReceiver mReceiver;
	private String strTitle;
	private String regionName = "";
	/**
	 * Holds the cached city list parsed in onCreate; parseCitysToSearch and showWeather use their
	 * own local lists of the same name instead.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_weather);
		setBaseInfo("气象数据", true, "", null);
		// Must be set before getMyLocationCity or onPause runs, since both call it directly.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mHandler = new Handler();
		resourceCode = getIntent().getStringExtra("resourceCode");
		initView();

		mLocationListener = new MyLocationListener();

		if (TextUtils.isEmpty(resourceCode)) {//根据城市查询
			// A "weatherCheck" value of "1" uses the configured city name; any other value falls
			// back to the first city in the cache under key "cities".
			if ("1".equals(SplashActivity.propertiesmap.get("weatherCheck"))) {// 行政区域
				regionName = SplashActivity.propertiesmap.get("cityName");
			} else {
				String citys = SpFile.getString("cities");// 获取缓存的城市数据

				if (!TextUtils.isEmpty(citys)) {// 如果数据已存在，直接解析
					items = JSONUtils
							.getListfromJsonStr(citys);
					// The first cached city is the default region. If the cache is empty or
					// holds no city, regionName stays "" and the weather request still goes out
					// with it.
					regionName = items.isEmpty() ? "" : (String) items.get(0).get("cityname");
				}
			}
			// The label shows the chosen region at once, before the weather reply arrives.
			tvLocation.setText(regionName);
			RequestData.getWeather(this, regionName,
					Constant.SEARCHCITYWEATHERURL,
					new RequestData.RequestOneInterface() {

						@Override
						public void returnData(String result) {
							showWeather(result);
						}
					});
		} else {//根据景区查询
			// Scenic mode: the title uses the spot name and the location label is hidden, since
			// the query is by code, not by place name.
			strTitle = getIntent().getStringExtra("scenryName");
			setBaseInfo(strTitle + "天气详情", true, "", null);
			tvLocation.setVisibility(View.GONE);
			RequestData.getWeather(this, resourceCode,
					Constant.SEARCHSCENICWEATHERURL,
					new RequestData.RequestOneInterface() {

						@Override
						public void returnData(String result) {
							showWeather(result);
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lm != null) {
			// Stops location updates while paused; updates are only ever requested in the fallback
			// branch of getMyLocationCity.
			lm.removeUpdates(mLocationListener);
		}
	}

	/**
	 * 根据定位信息，获取所在城市名称，匹配获取所在城市的天气
	 * 
	 * @param currCity
	 */
	private void getMyLocationCityWeather(final String currCity) {
		// Same "cities" cache that onCreate reads; parsing from it avoids a network call for the
		// city list.
		String citys = SpFile.getString("cities");// 获取缓存的城市数据
		if (!TextUtils.isEmpty(citys)) {// 如果数据已存在，直接解析
			parseCitysToSearch(citys, currCity);
		} else {// 如果不存在，则先请求获取城市列表
			RequestData.getCitys(this,
					new RequestData.RequestOneInterface() {

						@Override
						public void returnData(String result) {
							// Stores the raw list so the next lookup parses it from the cache.
							SpFile.putString("cities", result);
							parseCitysToSearch(result, currCity);
						}
					});
		}
	}

	/**
	 * 根据所在城市名称结算列表，查询匹配
	 * 
	 * @param citys
	 * @param currCity
	 */
	private void parseCitysToSearch(String citys, String currCity) {
		ArrayList<HashMap<String, Object>> items = JSONUtils
				.getListfromJsonStr(citys);
		if (items != null && items.size() > 0) {
			for (HashMap<String, Object> map : items) {
				// Substring match, so a geocoded name such as "成都市" matches a list entry "成都"; the
				// first matching entry wins and the return skips the failure message below.
				if (currCity.contains(map.get("cityname") + "")) {
					RequestData.getWeather(WeatherActivity.this, map
							.get("cityname")
							+ "", Constant.SEARCHCITYWEATHERURL,
							new RequestData.RequestOneInterface() {

								@Override
								public void returnData(String result) {
									showWeather(result);
								}
							});
					return;
				}
			}
			// Reached only when the list has entries but none is contained in currCity; an empty
			// or unparsable list leaves the screen unchanged.
			ShowToast.showText("对不起，没有当前城市的天气数据。");
			tvLocation.setText("选择地区");
		}
	}

	/**
	 * 显示天气
	 * 
	 * @param result
	 */
	@SuppressLint("SimpleDateFormat")
	protected void showWeather(String result) {
		ArrayList<HashMap<String, Object>> items = JSONUtils
				.getListfromJsonStr(result);
		if (items != null && items.size() >= 1) {
			mListView.setAdapter(new WeatherAdapter(WeatherActivity.this, items));
			// "HH" gives the hour 00 to 23; hours 6 through 18 count as day, so 18:45 still uses
			// the day icon while 19:00 switches to night.
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			String hour = sdf.format(new Date());
			HashMap<String, Object> dataMap = items.get(0);
			if (Integer.parseInt(hour) >= 6 && Integer.parseInt(hour) <= 18) {
				// Day shows the drawable named "d" plus w2 and temperature t1; night shows "n"
				// plus w1 and t2. If no drawable has that name, getIdentifier returns 0 and the
				// background is cleared.
				ivWeatherIcon.setBackgroundResource(
						getResources().getIdentifier("d" + dataMap.get("w2"), "drawable", getPackageName()));
				tvCurrentTemperature.setText(dataMap.get("t1")
						+ "\u2103");
			} else {
				ivWeatherIcon.setBackgroundResource(
						getResources().getIdentifier("n"+dataMap.get("w1"), "drawable", getPackageName()));
				tvCurrentTemperature.setText(dataMap.get("t2")
						+ "\u2103");
			}
			tvWeatherDesc.setText(dataMap.get("wt")+"");
			// Shows the range from t1 to t2 followed by the wind text, e.g. t1=25 and t2=15 give
			// "25℃~15℃ " then the wind.
			tvTemperature.setText(dataMap.get("t1")
					+ "\u2103~" +dataMap.get("t2")
					+ "\u2103 "+dataMap.get("wind"));
		} else {
			// An empty or unparsable reply lands here, which also overwrites the location label.
			tvLocation.setText("查询失败");
			ShowToast.showText("查询天气失败");
		}

	}

	/**
	 * 获取当前地点的坐标
	 */
	private void getMyLocationCity() {
		// Without a connection no provider is queried, but the 10-second failure check below is
		// still scheduled.
		if (InitMainApplication.gethaveNet(this)) {// 判断网络，决定定位方式
			boolean isGpsEnable = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetEnable = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isGpsEnable && !isNetEnable) {
				ShowToast.showText("请打开GPS或者网络定位开关。");
				tvLocation.setText("选择地区");
				return;
			}
			// The network provider is preferred; GPS is used only when the network provider is
			// disabled.
			if (isNetEnable) {
				providerName = LocationManager.NETWORK_PROVIDER;
				mLocation = lm.getLastKnownLocation(providerName);
			} else if (isGpsEnable) {
				providerName = LocationManager.GPS_PROVIDER;
				mLocation = lm.getLastKnownLocation(providerName);
			}
			if (mLocation != null) {// 获取到位置
				searchGeoPointOfCity();
			} else {
				if (!TextUtils.isEmpty(providerName)) {
					// Asks for fixes every 1000 ms or 1 metre; each fix goes to
					// MyLocationListener.onLocationChanged, which continues the chain.
					lm.requestLocationUpdates(providerName, 1000, 1,
							mLocationListener);
				} else {//没有可用的定位服务
					ShowToast.showText("没有可用的定位服务，请打开GPS或者网络定位开关。");
					tvLocation.setText("选择地区");
				}
			}
		} else{
			ShowToast.showText("网络连接失败，请检查网络连接。");
		}
		// Runs 10 * 1000 = 10000 ms later and only changes the label if no fix was obtained by
		// then.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mLocation == null) {
					tvLocation.setText("定位失败，选择地区");
				}
			}
		}, 10*1000);
	}

	/**
	 * 查询经纬度在哪个城市
	 */
	private void searchGeoPointOfCity() {
		Log.i("WeatherDebug", "成功定位");
		Double lat = mLocation.getLatitude();
		Double lon = mLocation.getLongitude();
		Log.i("WeatherDebug", "经度：" + lon + ",纬度：" + lat);
		// GeoPoint takes microdegrees, so a latitude of 30.66 becomes 30660000; the int cast drops
		// any further digits.
		GeoPoint gp = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		TGeoDecode td = new TGeoDecode(this);
		// The decoded address is delivered asynchronously to onGeoDecodeResult.
		td.search(gp);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mMapView = (MapView) findViewById(R.id.needed_mapview);
		tvLocation = (TextView) findViewById(R.id.protecting_tv_location);
		ivWeatherIcon = (ImageView) findViewById(R.id.protecting_iv_weather_icon);
		tvCurrentTemperature = (TextView) findViewById(R.id.protecting_tv_current_temperature);
		tvWeatherDesc = (TextView) findViewById(R.id.protecting_tv_weather);
		tvTemperature = (TextView) findViewById(R.id.protecting_tv_temperature);
		mListView = (ListView) findViewById(R.id.protecting_lv);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protecting_ll_location:
			Intent intent = new Intent(WeatherActivity.this,
					VenueOptionsActivity.class);
			intent.putExtra("currCity", currCity);
			// Request code 2 is the one onActivityResult checks for the picked place.
			startActivityForResult(intent, 2);
			PhoneUtils.setTexiao(this, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both extras may be present; then two requests go out, the label ends as sname, and
		// whichever reply reaches showWeather last is what stays on screen.
		if (requestCode == 2 && data != null) {
			String cityName = data.getStringExtra("cityname");
			String resourceCode = data.getStringExtra("resourcecode");
			String sname = data.getStringExtra("sname");
			if (!TextUtils.isEmpty(cityName)) {
				tvLocation.setText(cityName);
				RequestData.getWeather(this, cityName,
						Constant.SEARCHCITYWEATHERURL,
						new RequestData.RequestOneInterface() {

							@Override
							public void returnData(String result) {
								showWeather(result);
							}
						});
			}
			if (!TextUtils.isEmpty(resourceCode)) {
				tvLocation.setText(sname);
				RequestData.getWeather(this, resourceCode,
						Constant.SEARCHSCENICWEATHERURL,
						new RequestData.RequestOneInterface() {

							@Override
							public void returnData(String result) {
								showWeather(result);
							}
						});
			}
		}
	}

	@Override
	public void onGeoDecodeResult(TGeoAddress result, int errCode) {
		// Once a city is known, later decode results are ignored, so repeated fixes do not refetch
		// weather.
		if (!HelpUtils.isnotNull(currCity)) {
			if (errCode == 0) {
				Log.i("WeatherDebug", "天地图查询成功");
				currCity = result.getCity();
				tvLocation.setText(currCity);
				getMyLocationCityWeather(currCity);
			} else {
				ShowToast.showText("查询所在城市失败。");
				Log.i("WeatherDebug", "天地图查询失败");
				tvLocation.setText("选择地区");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was stored in mReceiver.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A connectivity change retries locating only while no city has been resolved.
				if (TextUtils.isEmpty(currCity)) {
					getMyLocationCity();
				}
			}
		}
	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// 如果位置不等于空再更新，否则不更新
			if (location != null && !HelpUtils.isnotNull(currCity)) {
				mLocation = location;
				searchGeoPointOfCity();
			}
		}

		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {
			// Turning a provider on restarts the location lookup, but only while no city is known.
			if (!HelpUtils.isnotNull(currCity)) {
				getMyLocationCity();
			}
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
