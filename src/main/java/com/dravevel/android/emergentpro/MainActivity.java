/*
 * Builds the home screen: a banner carousel filled from cached scenic-spot JSON, and a grid of
 * modules picked by the comma-separated "show" property, where a tap is matched by item text
 * against the index_name array to open a page or web view. onCreate replaces the shared
 * Global.androidClient, registers this activity as its status listener and calls login, which
 * connects and sends credentials on a worker thread. Status changes and replies come back through
 * StateChange, and login replies reach loginHandle, which cancels the static timeout checker and
 * sets the static isLogin. Every user message goes through showMsg and the static Handler as a
 * toast.
 */
package com.dravevel.android.emergentpro;

import SuperSight.Phone.Common.GetChildsRespMsg;
import SuperSight.Phone.Common.LoginRespMsg;
import SuperSight.Phone.Common.Node;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.daqsoft.emergent.R;
import com.androidapi.client.IClientStatusListener;
import com.androidapi.client.SimpleAndroidClient;
import com.androidapi.client.StatusTypez;
import com.androidapi.utils.ProxyThread;
import com.androidapi.utils.TimeoutChecker;
import com.androidapi.utils.TimeoutException;
import com.dravevel.android.emergentpro.address.AddressActivity;
import com.dravevel.android.emergentpro.bus.BusListActivity;
import com.dravevel.android.emergentpro.collect.CollectActivity;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.Global;
import com.dravevel.android.emergentpro.dao.IndexAdapter;
import com.dravevel.android.emergentpro.map.MapActivity;
import com.dravevel.android.emergentpro.scenery.SceneryDetailActivity;
import com.dravevel.android.emergentpro.splash.SplashActivity;
import com.dravevel.android.emergentpro.tourteam.TourTeamListActivity;
import com.dravevel.android.emergentpro.vedio.VedioListActivity;
import com.dravevel.android.emergentpro.weather.WeatherActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.PhoneUtils;
import z.com.systemutils.PicsandcirclePageView;
import z.com.systemutils.ViewpageLookfunClickinterface;

/**
 * 描述：首页
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, IClientStatusListener {
	private GridView mGridView;
	private IndexAdapter adapter;
	private PicsandcirclePageView ppv;
	private String[] codes;//景区编号集合
	private String[] images;//景区存在轮播的连接集合
	/**
	 * Scratch holder for the banner entry being read in setImages; after the loop it keeps the
	 * last entry.
	 */
	private JSONObject obj;
	/**
	 * Banner picture used for an entry whose urlphoto fails HelpUtils.isnotNull.
	 */
	private String defaultImage="http://images.example/uploads/litimg/20140505125346_33873.jpg";
	private Integer[] shows=null;//可以显示的模块
	private String[] arrShow=null;//可以显示的模块对应的一维数组
	private String[] names=null;//对应模块名
	final int UPDATE_LIST=1;
	final int SHOW_WAITE=2;
	final int CANCEL_WAITE=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_main);
		setBaseInfo(getString(R.string.title_for_main), false, "", null);
		names=getResources().getStringArray(R.array.index_name);//根据名称显示的判断点击的数据
		// SplashActivity.propertiesmap must already hold "show"; a missing key throws
		// NullPointerException. A piece that is not a number, such as the empty one in "1,,3",
		// makes Integer.valueOf throw NumberFormatException, and neither is caught here. For
		// "1,3,5" shows becomes {1, 3, 5}.
		arrShow=SplashActivity.propertiesmap.get("show").split(",");
		shows=new Integer[arrShow.length];
		for(int i=0;i<arrShow.length;i++){
			shows[i]=Integer.valueOf(arrShow[i]);
		}
		// Runs after the loop because initView hands shows to IndexAdapter, which decides which
		// modules the grid lists.
		initView();
		// The client must exist before login() runs, because login's worker thread reads
		// Global.androidClient; registering this activity as listener is what routes login
		// responses to loginHandle. A client of an earlier instance (recreated) is closed first.
		if (Global.androidClient != null)
			Global.androidClient.close();
		Global.androidClient = new SimpleAndroidClient(this);
		Global.androidClient.addStatusListener(this);
		login();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ppv=(PicsandcirclePageView) findViewById(R.id.index_top_images);
		setImages();
		mGridView = (GridView) findViewById(R.id.index_gridview);
		mGridView.setOnItemClickListener(this);
		adapter = new IndexAdapter(this,shows);
		mGridView.setAdapter(adapter);
	}
	/**
	 * 设置广告轮播
	 */
	private void setImages(){
		try {
			// Any failure in this block lands in the catch, which leaves the banner as it was and
			// skips the rest of the setup. This covers unparsable cached text and a JSONException
			// from obj.get on an entry lacking urlphoto or resourcecode.
			JSONArray array=new JSONArray(SpFile.getString("indexScenicInfo"));
			if(null!=array){
				int size=array.length();
				if(size>=1){
					ppv.setVisibility(View.VISIBLE);
					images=new String[size];
					codes=new String[size];
					for (int i = 0; i <size; i++) {
						obj=array.getJSONObject(i);
						// Example: urlphoto "a.jpg" gives Constant.IMAGEURL + "a.jpg", and an
						// empty urlphoto gives defaultImage; an empty resourcecode stores "0".
						// images and codes share index i.
						images[i]=HelpUtils.isnotNull(obj.get("urlphoto"))?Constant.IMAGEURL+obj.getString("urlphoto"):defaultImage;
						codes[i]=HelpUtils.isnotNull(obj.get("resourcecode"))?obj.getString("resourcecode"):"0";
					}
					// The click callback receives the page index, which picks the matching code
					// because both arrays were filled at the same positions; SceneryDetailActivity
					// receives it as "scenicCode".
					PhoneUtils.setImagesPageView2(ppv, images,true, true, R.drawable.dot_normal,R.drawable.dot_select,12,12,20,2, new ViewpageLookfunClickinterface() {
						@Override
						public void returnclick(int i) {
							Bundle bundle=new Bundle();
							bundle.putString("scenicCode", codes[i]);
							PhoneUtils.hrefActivity(MainActivity.this, new SceneryDetailActivity(), bundle, 0);
						}
					}, HelpUtils.getIntOnlyOne());
				}else{
					ppv.setVisibility(View.GONE);
				}
			}else{
				ppv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatch goes by the tapped item's text, not its position, because the grid shows only
		// the modules in shows, so positions shift. A text matching none of the names does
		// nothing, and when no earlier comparison matches they reach names[14], so names needs at
		// least 15 entries.
		String str=adapter.getItem(position);
		if (str.equals(names[0])) {//实时人数
			Common.href2WebPage(this, Constant.HTMLREALPERSONURL,getString(R.string.main_real_person_num),true);
		} else if (str.equals(names[1])) {//实时视频
			PhoneUtils.hrefActivity(this, new VedioListActivity(),0);
		} else if (str.equals(names[2])) {//经营业态
			Common.href2WebPage(this, Constant.HTMLSURVEYBUSINESSURL, getString(R.string.title_for_busness), true);
		} else if (str.equals(names[3])) {//景区信息
			Common.href2WebPage(this, Constant.HTMLSCENERYURL, "", true);
		} else if (str.equals(names[4])) {//酒店信息
			Common.href2WebPage(this, Constant.HTMLHOTELURL, "", true);
		} else if (str.equals(names[5])) {//旅行社信息
			Common.href2WebPage(this, Constant.HTMLAGENCYURL, "", true);
		} else if (str.equals(names[6])) {//散拼团队
			PhoneUtils.hrefActivity(this, new TourTeamListActivity(),0);
		} else if (str.equals(names[7])) {//公共交通工具
			PhoneUtils.hrefActivity(this, new BusListActivity(),0);
		} else if (str.equals(names[8])) {//导游
			Common.href2WebPage(this, Constant.HTMLGUIDEURL, "", true);
		} else if (str.equals(names[9])) {//领队
			Common.href2WebPage(this, Constant.HTMLLEADERURL, "", true);
		} else if (str.equals(names[10])) {//电子地图
			PhoneUtils.hrefActivity(this, new MapActivity(), 0);
		} else if (str.equals(names[11])) {//旅游信息收集
			PhoneUtils.hrefActivity(this, new CollectActivity(),0);
		} else if (str.equals(names[12])) {//天气预报
			PhoneUtils.hrefActivity(this, new WeatherActivity(), 0);
		} else if (str.equals(names[13])) {//旅游维权
			Common.href2WebPage(this, Constant.HTMLPROTECTURL, "", true);
		} else if (str.equals(names[14])) {//报警接处警
			PhoneUtils.hrefActivity(this, new AddressActivity(), 0);
		}
	}
	/**
	 * 登录请求
	 */
	static TimeoutChecker timeoutChecker = null;

	public static void login()
	{
		ProxyThread loginThread = new ProxyThread();
		loginThread.start(new Runnable()
		{
			@Override
			public void run()
			{

				// Any earlier connection is closed first, so each call of login starts from a
				// fresh connection to the videoHost and videoPort properties; a non-numeric
				// videoPort makes parseInt throw on this worker thread.
				Global.androidClient.close();
				if (!Global.androidClient.open(SplashActivity.propertiesmap.get("videoHost"), Integer.parseInt(SplashActivity.propertiesmap.get("videoPort"))))
				{
					Global.androidClient.close();
					// Runs on the worker thread, so the message travels through showMsg and the
					// handler rather than touching views here.
					showMsg("连接服务器失败!");
				} else
				{
					// The login reply must arrive within 10000 ms; otherwise the checker throws
					// and its handler reports a timeout. loginHandle and the GetChildsRespMsg
					// branch cancel it, so it is in place before the request goes out.
					timeoutChecker = new TimeoutChecker(10000L, new TimeoutException("Timeout"));
					timeoutChecker.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
					{
						public void uncaughtException(Thread thread, Throwable ex)
						{
							showMsg("登录超时");
						}
					});
					boolean result = Global.androidClient.login("demo_user", "PASSWORD_PLACEHOLDER", false);
					if (!result)
					{
						Global.androidClient.close();
						showMsg("发送登录请求失败!");
					}

					timeoutChecker.start();
				}
			}
		});
	}

	@Override
	public void StateChange(StatusTypez statElement, Object obj)
	{
		// Each connection status becomes a toast through showMsg, so it does not matter which
		// thread the client calls this on. For GotMsg, obj is dispatched by its type, and payloads
		// of other types fall through to break.
		switch (statElement)
		{
		case Connected:
			showMsg("连接成功");
			break;
		case Timeout:
			showMsg("连接超时");
			break;
		case DisConnected:
			showMsg("连接断开");
			break;
		case ReConnectSuccess:
			showMsg("重连成功");
			break;

		case ReConnectFailed:
			showMsg("重连失败");
			break;
		case GotMsg:
			if (obj instanceof LoginRespMsg)
			{
				loginHandle((LoginRespMsg) obj);
			}
			else if (obj instanceof GetChildsRespMsg)
			{
				if (timeoutChecker != null)
					timeoutChecker.setCanceled(true);

				GetChildsRespMsg r = (GetChildsRespMsg) obj;
				ArrayList<Node> listnodes = (ArrayList<Node>) r.getNodes();
				if (listnodes != null)
				{
					if (listnodes.size() == 0)
					{
						return;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据返回的状态进行提示<br>
	 * 如果涉及到UI渲染的话，就得放到Handler里面来做<br>
	 */
	static final int STRING_MSG = 0;

	/**
	 * Static and shared by every MainActivity instance so the static login and showMsg can reach
	 * it; only STRING_MSG is acted on, its obj being the text to toast.
	 */
	static Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case STRING_MSG:
				ShowToast.showText(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 功能描述：通过Handler发送提示消息<br>
	 */
	private static void showMsg(String str)
	{
		// obtainMessage stores str in msg.obj, which handleMessage turns back into the toast text.
		handler.sendMessage(handler.obtainMessage(STRING_MSG, str));
	}
	/**
	 * 是否完成登录
	 */
	public static boolean isLogin = false;
	/**
	 * 
	 * 功能描述：登录的处理方法<br>
	 */
	private void loginHandle(LoginRespMsg r)
	{
		// A null reply is ignored and leaves the timeout checker running.
		if (r == null)
			return;
		if (timeoutChecker != null)
			timeoutChecker.setCanceled(true);
		// isLogin is static, so the result is visible to other classes without an instance; a
		// failed reply resets it to false even after an earlier success.
		if (!r.isSuccess())
		{
			showMsg("登录出错，用户名或密码错误");
			isLogin = false;
		} else
		{
			showMsg("登录成功");
			isLogin = true;
		}
	}
}
