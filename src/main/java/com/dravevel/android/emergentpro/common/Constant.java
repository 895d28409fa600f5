/*
 * Holds the app's endpoint URLs, local asset page paths, search and filter key names, resource
 * type codes and page size as static fields. Every server URL is built from IMAGEURL2, which is
 * read from SplashActivity.propertiesmap under "rootRUL" when the class is first initialized. The
 * derived strings are computed once at that moment by concatenation. Assigning a new value to
 * IMAGEURL2 later does not rebuild IMAGEURL or anything derived from it.
 */
package com.dravevel.android.emergentpro.common;

import com.dravevel.android.emergentpro.splash.SplashActivity;

public class Constant {


    /**
     * Byte type codes 1 to 4 for scenic areas, hotels, agencies and buses.
     */
    public final static byte TYPE_SCENIC = 1;      //景区
    public final static byte TYPE_HOTEL = 2;       //酒店
    public final static byte TYPE_AGENCY = 3;      //旅行社
    public final static byte TYPE_BUS = 4;         //大巴

    /**
     * propertiesmap must already be filled when Constant is first used. If the key is absent,
     * IMAGEURL2 is null and every derived URL starts with the text "null".
     */
    public static String IMAGEURL2 = SplashActivity.propertiesmap.get("rootRUL");   //根地址
    /**
     * For a root value X, this gives "X/", then IMAGEURL3 "X/emergency/", and REQUESTURL4
     * "X/rest/appthree?format=json&method=".
     */
    public static String IMAGEURL = IMAGEURL2 + "/";                   //根路径
    public static String IMAGEURL3 = IMAGEURL + "emergency/";
    /**
     * Fields built as REQUESTURL4 plus a name end in "method=<name>". For example, SCENICURL ends
     * in "method=sceneryAll".
     */
    public static String REQUESTURL4 = IMAGEURL + "rest/appthree?format=json&method=";    //业务地址
    /**
     * REQUESTURL1 and REQUESTURL3 sit under the emergency/ segment; REQUESTURL1 uses the rest/app
     * service rather than rest/appthree.
     */
    public static String REQUESTURL1 = IMAGEURL3 + "rest/app?format=json&method=";
    public static String REQUESTURL3 = IMAGEURL3 + "rest/";

    /**
     * Local asset base for bundled H5 pages; it does not depend on the server root.
     */
    public static String HTMLREQUESTURL = "file:///android_asset/web/"; //获取本地的h5页面

    public static String LOGINWITHMAC = REQUESTURL4 + "loginToMAC";//MAC登陆接口
    public static String LOGINWITHPHONEANDMAC = REQUESTURL4 + "registerToPhone"; //设备注册接口

    public static String REQUESTHTMLDATA = IMAGEURL + "rest/appPhone?format=json";

    public static String REQUESTSTATINFO = IMAGEURL + "rest/appthree?format=json";                   //资源统计
    public static String REQUESTPROTECT = IMAGEURL + "rest/appthree?method=cityEnviprotect&format=json";   //环境保护
    public static String REQUESTYEARCOMMING = IMAGEURL + "rest/appPhone?format=json";  //全年接待量
    public static String REQUESTSCENERYREAL = IMAGEURL + "rest/appPhone?method=sceneryReal&format=json";  //景区接待量
    public static String REQUESTHISTORY = IMAGEURL + "rest/appPhone?method=history&format=json";          //历史数据
    public static String REQUESTONEHOUR = IMAGEURL + "rest/appPhone?method=realTime";            //一小时内旅游数据
    public static String REQUESTSCENERYONEHOUR = IMAGEURL + "rest/appPhone?method=todayReal&format=json";   //景区-实时接待数据

    /**
     * The type query values 1 to 5 here are numbered separately from the TYPE_ byte codes: hotel
     * is 1 here but TYPE_HOTEL is 2.
     */
    public static String HTMLHOTELURL = HTMLREQUESTURL + "resourceStatInfo.html?type=1";  //酒店
    public static String HTMLAGENCYURL = HTMLREQUESTURL + "resourceStatInfo.html?type=2"; //旅行社
    public static String HTMLSCENERYURL = HTMLREQUESTURL + "resourceStatInfo.html?type=3";// 景区
    public static String HTMLLEADERURL = HTMLREQUESTURL + "resourceStatInfo.html?type=4"; //领队
    public static String HTMLGUIDEURL = HTMLREQUESTURL + "resourceStatInfo.html?type=5";  //导游
    public static String HTMLPROTECTURL = HTMLREQUESTURL + "ProtectInfo.html";           //环保
    public static String HTMLREALPARKURL = HTMLREQUESTURL + "ParkInfo.html";             //实时停车数量
    public static String HTMLREALTICKETURL = HTMLREQUESTURL + "TicketInfo.html";         //票务

    public static String SCENICURL = REQUESTURL4 + "sceneryAll";  //景区
    public static String AGENCYURL = REQUESTURL4 + "travelAll";// 旅行社
    public static String HOTELURL = REQUESTURL4 + "hotelAll";// 酒店
    public static String GUIDEURL = REQUESTURL4 + "guideAll";// 导游
    public static String LEADERURL = REQUESTURL4 + "leaderAll";// 领队
    public static String BUSURL = REQUESTURL4 + "busAll";// 车辆所有数据
    public static String BUSCOUNTURL = REQUESTURL4 + "totalRunBus";// 车辆信息
    public static String BUSLOCUSURL = REQUESTURL4 + "busLocus";  //车辆位置信息

    public static String TOURTEAMDETAILURL = REQUESTURL4 + "tourDetail"; //游客详情
    public static String SCENICDETAILURL = REQUESTURL4 + "sceneryDetail"; //景区详情

    public static String HOTELSELECTURL = REQUESTURL4 + "hotelType";// 酒店筛选条件

    public static String AGENCYSELECTURL = REQUESTURL4 + "travelType";// 旅行社筛选条件

    public static String SCENERYSELECTURL = REQUESTURL4 + "sceneryType";// 景区-筛选条件

    public static String LEADERSELECTURL = REQUESTURL4 + "leaderType";// 领队-筛选条件

    public static String GUIDESELECTURL = REQUESTURL4 + "guideType";// 导游-筛选条件

    public static String TOURTEAMURL = REQUESTURL4 + "toursAll";    //游客列表

    public static String WEATHERCITYURL = REQUESTURL4 + "queryCity";  //城市天气选取列表

    public static String WEATHERSCENICURL = REQUESTURL4 + "hotSenery";  //景区天气选取列表

    public static String SEARCHSCENICWEATHERURL = REQUESTURL4 + "sceneryWeather";

    public static String SEARCHCITYWEATHERURL = REQUESTURL4 + "cityWeather";

    public static String INDEXINFOURL = REQUESTURL4 + "sceneryHomePhoto"; //首页图片信息

    /**
     * Upload endpoint addressed by path alone, without the format or method query used by
     * REQUESTURL4 fields.
     */
    public static String UPLOADIMAGE = IMAGEURL + "rest/uploadthr";    //上传图片和音频
    /** 上传信息接口*/
    public static String UPLOADMESSAGE = REQUESTURL4 + "appEmergency";
    /** 查询求助信息接口 */
    public static String MESSAGELISTURL = REQUESTURL4 + "emerAll";

    public static String ADDRESSURL = REQUESTURL4 + "emerContacts";   //查询通讯录

    /**
     * Ends with "resourcecode=", so a resource code must be appended to form a usable page
     * address.
     */
    public static String HTMLREALNUMURL = HTMLREQUESTURL + "scenicreal.html?resourcecode=";  //实时人数
    public static String HTMLREALPERSONURL = HTMLREQUESTURL + "realnumber.html";               //实时人数
    public static String HTMLABOUTURL = HTMLREQUESTURL + "about.html";   	     //关于
    public static String HTMLSURVEYBUSINESSURL = HTMLREQUESTURL + "Operator.html";   	     //应急经营单位调查

    /**
     * Built on REQUESTURL3 with its own method and format query, unlike VEDIOURLLISTURL on the
     * next line, which uses the REQUESTURL4 method form.
     */
    public static String VEDIOLISTURL = REQUESTURL3 + "appthreeother?method=scenicMonitorPlay.list&format=json";              //视频监控
    public static String VEDIOURLLISTURL = REQUESTURL4 + "monitors";
    public static String SCENICNEWSURL = REQUESTURL1 + "cartebycode.list"; //新闻列表接口
    public static String NEWSDATEURL = REQUESTURL1 + "cartedate.list";    //新闻日期接口
    public static String NEWSTOPICURL = REQUESTURL1 + "scenicTopic.list";  //新闻专题
    public static String NEWSCITYURL = REQUESTURL1 + "citystatesic.list";  //景区或者城市
    public static String CITYSTATEURL = REQUESTURL4 + "countByCity";          //具体每个城市的实时人数
    public static String SCENICTYPEURL = REQUESTURL1 + "scenictype.list";     //景区类型
    public static String JOURNEYSCENICURL = REQUESTURL1 + "toursScenic.list";  //后台 连线出游景区和城市 的经纬度
    public static String CARTEANALYZEURL = REQUESTURL1 + "carteAnalyze.list";

    public static String RESOURCEURL = IMAGEURL +  "/emergency/rest/appRes?method=resources";
    /**
     * From here on the values are plain key names, not URLs, and do not depend on the server root.
     */
    public static String SEARCH4SCENERYMAP = "map_scenery_keys"; //地图搜索关键字:景区
    public static String SEARCH4HOTELMAP = "map_hotel_keys";   //地图搜索关键字:酒店
    public static String SEARCH4AGENCYMAP = "map_agency_keys";  //地图搜索关键字:旅行社
    public static String SEARCH4BUSMAP = "map_bus_keys"; //地图搜索关键字：实时大巴
    public static String SEARCH4BUS = "bus_keys"; //搜索关键字：实时大巴
    public static String SEARCH4SCENERY = "scenery_keys"; //搜索关键字：景区
    public static String SEARCH4HOTEL = "hotel_keys"; //搜索关键字：酒店
    public static String SEARCH4AGENCY = "agency_keys"; //搜索关键字：旅行社
    public static String SEARCH4LEADER = "leader_keys"; //领队搜索关键字
    public static String SEARCH4GUIDE = "guide_keys";   //导游搜索关键字
	public static String SEARCH4TOURTEAM = "tour_team_keys"; //游客股关键字
	public static String  SEARCH4WEATHER = "weather_scenic_keys"; //天气关键字
	public static String  SEARCH4SENICWEATHER = "weather_scenic_history_keys"; //天气关键字
	public static String  SEARCH4VEDIO = "vedio_keys"; //视频监控关键字
	public static String  FILTER4SCENERY = "scenery_filter"; //景区筛选条件
	public static String  FILTER4HOTEL = "hotel_filter"; //酒店筛选条件
	public static String  FILTER4LEADER = "leader_filter"; //领队筛选条件
	public static String  FILTER4GUIDE = "guide_filter";   //导游筛选条件
	public static String  FILTER4AGENCY = "agency_filter";   //旅行社筛选条件

    /**
     * Kept as a String, so it can be concatenated directly into request text.
     */
    public static String PAGESIZE =  "10";

}
