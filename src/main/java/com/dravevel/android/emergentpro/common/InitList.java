/*
 * Builds the option lists that filter pickers use, as ArrayList<EType> entries that each carry a
 * display key, a value to send and a selected flag. Most builders read a JSON array string cached
 * in SpFile under a fixed name and parse it with org.json; the journey month and year lists come
 * from string-array resources. Many lists start with an "all" entry whose key comes from
 * SplashActivity.propertiesmap and whose value is empty, so choosing it applies no filter. Parse
 * failures are printed, and most builders then return null, so callers must handle a null list.
 * initYear and initMonth both rebuild from initDate, and getTypeId turns a list's selected values
 * back into one string.
 */
package com.dravevel.android.emergentpro.common;

import android.app.Activity;
import android.content.Context;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.splash.SplashActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import z.com.basic.SpFile;
import z.com.basic.zDataUtil;
import z.com.systemutils.HelpUtils;

/**
 * <p/>
 * summary：集中管理初始化数据源
 */
public class InitList {

    /**
     * Joins the values of selected entries, each followed by a comma, then cuts the last comma;
     * for example, selected values "3" and "7" give "3,7," and then "3,7". A null list returns ""
     * without looping.
     */
    public static String getTypeId(ArrayList<EType> list) {
        String typeid = "";
        if (list != null) {
            try {
                for (int i = 0, len = list.size(); i < len; i++) {
                    typeid += list.get(i).isSelect() ? list.get(i).getValue() + "," : "";
                }
                // With nothing selected, typeid is "" and substring(0, -1) throws, which is why
                // this sits inside the try.
                typeid = typeid.substring(0, typeid.length() - 1);
            } catch (Exception e) {
                //未选中任何项时返回空字符串
            }
        }
        return typeid;
    }

    /**
     * Parses the cached "newsDate" array of {year, m} objects into one entry per year: the key is
     * the year and the value holds that year's months comma-joined in input order. For example,
     * [{2016,1},{2016,2},{2017,5}] gives 2016→"1,2" and 2017→"5". The method returns null when
     * nothing is cached or parsing fails, and an empty list when the array is empty.
     */
    public static ArrayList<EType> initDate() {
        ArrayList<EType> list = null;
        if (HelpUtils.isnotNull(SpFile.getString("newsDate"))) {
            list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(SpFile.getString("newsDate"));
                if (array != null && array.length() >= 1) {
                    String years = "";
                    //按年份合并月份
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // years holds every year seen so far, each followed by a comma, e.g.
                        // "2016,2017,". Matching "year," instead of the bare year stops "201" from
                        // matching inside "2016".
                        if (list.size() != 0 && years.contains(obj.getString("year") + ",")) {
                            // Each year is added only once in the else branch, so this scan finds
                            // exactly one entry and appends ",m" to it.
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).getKey().equals(obj.getString("year"))) {
                                    list.get(j).setValue(list.get(j).getValue() + "," + obj.getString("m"));
                                }
                            }

                        } else {
                            years += obj.getString("year") + ",";
                            EType t = new EType();
                            t.setKey(obj.getString("year"));
                            t.setValue(obj.getString("m"));
                            list.add(t);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial list is dropped on any JSON error, so initYear and initMonth also
                // return null.
                list = null;
            }
        }
        return list;

    }


    /**
     * 初始化行程选择的月、、
     */
    public static ArrayList<EType> initJourneyMonth(Context aty) {
        // The first resource item becomes the no-filter choice with an empty value. Every later
        // item uses its own display text as the value sent.
        String[] s = aty.getResources().getStringArray(R.array.journeyMonth);
        ArrayList<EType> array = new ArrayList<EType>();
        EType t;
        for (int i = 0, len = s.length; i < len; i++) {
            t = new EType();
            t.setKey(s[i]);
            if(i==0){
                t.setValue("");
            }else{
                t.setValue(s[i]);
            }
            array.add(t);
        }
        return array;
    }
    /**
     * 初始化行程选择的景区、、
     */
    public static ArrayList<EType> initJourneyScenic(String journeyScenic) {
        // The "all" entry is always added first. Malformed JSON is only printed, and the entries
        // added so far are still returned, so this builder never returns null.
        ArrayList<EType> array = new ArrayList<EType>();
        EType t;
        //1.初始化(全部)
        t = new EType();
        t.setKey(SplashActivity.propertiesmap.get("searchLevel"));
        t.setValue("");
        array.add(t);
        try {
            JSONArray jsonArray = new JSONArray(journeyScenic);
            JSONObject jsonObject;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                t = new EType();
                t.setKey(jsonObject.getString("name"));
                t.setValue(jsonObject.getString("resourcecode"));
                array.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }
    /**
     * 初始化行程选择的年、、
     */
    public static ArrayList<EType> initJourneyYear(Context aty) {
        // Same pattern as initJourneyMonth, using the journeyYear array: item 0 gets an empty
        // value, and the rest use their text as the value.
        String[] s = aty.getResources().getStringArray(R.array.journeyYear);
        ArrayList<EType> array = new ArrayList<EType>();
        EType t;
        for (int i = 0, len = s.length; i < len; i++) {
            t = new EType();
            t.setKey(s[i]);
            if(i==0){
                t.setValue("");
            }else{
                t.setValue(s[i]);
            }
            array.add(t);
        }
        return array;
    }


    /** 初始化舆情年 */
    public static ArrayList<EType> initYear() {
        // Returns null when initDate does. Otherwise it returns the "all" entry plus one entry per
        // year, with key and value both set to the year. The year equal to
        // zDataUtil.getCurrentYear() is preselected, and the "all" entry is not, so nothing is
        // selected if the current year is absent.
        ArrayList<EType> list = null;
        ArrayList<EType> initDate = initDate();
        if (initDate != null) {
            list = new ArrayList<>();
            EType ty = new EType();
            ty.setKey(SplashActivity.propertiesmap.get("searchLevel"));
            ty.setValue("");
            list.add(ty);
            for (int i = 0, len = initDate.size(); i < len; i++) {
                EType t = new EType();
                t.setKey(initDate.get(i).getKey());
                t.setValue(initDate.get(i).getKey());
                if (zDataUtil.getCurrentYear().equals(initDate.get(i).getKey())) {
                    t.setSelect(true);
                }
                list.add(t);
            }
        }
        return list;
    }

    /**
     * 根据年份选择初始化月
     */
    public static ArrayList<EType> initMonth(String year) {
        // Rebuilds initDate and uses the first entry whose key equals year. It splits that entry's
        // merged months, for example "1,2", into one entry each after the "all" entry. The month
        // is preselected only on exact string equality with getCurrentMonth, so both must use the
        // same format. The method returns null when there is no data or the year is not found.
        ArrayList<EType> list;
        ArrayList<EType> initDate = initDate();
        if (initDate != null) {
            for (int i = 0, len = initDate.size(); i < len; i++) {
                if (initDate.get(i).getKey().equals(year)) {
                    list = new ArrayList<>();
                    EType ty = new EType();
                    ty.setKey(SplashActivity.propertiesmap.get("searchLevel"));
                    ty.setValue("");
                    list.add(ty);
                    String[] split = initDate.get(i).getValue().split(",");
                    for (int j = 0, len2 = split.length; j < len2; j++) {
                        EType t = new EType();
                        t.setKey(split[j]);
                        t.setValue(split[j]);
                        if (zDataUtil.getCurrentMonth().equals(split[j])) {
                            t.setSelect(true);
                        }
                        list.add(t);
                    }
                    return list;
                }
            }
        }
        return null;

    }

    /** 初始化舆情市 */
    public static ArrayList<EType> initCity() {
        // Each key shows the name and its total inside the fixed text, for example name X with
        // total 12 gives "X（共有监控12个）". The first entry is preselected. An empty array leaves list
        // null.
        ArrayList<EType> list = null;
        if (HelpUtils.isnotNull(SpFile.getString("newsCity"))) {
            try {
                JSONArray array = new JSONArray(SpFile.getString("newsCity"));
                if (array != null && array.length() >= 1) {
                    list = new ArrayList<>();

                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        EType t = new EType();
                        if (i == 0) {
                            t.setSelect(true);
                        }
                        t.setKey(obj.getString("name") + "（共有监控" + obj.getString("total") + "个）");
                        // The entry named like propertiesmap "cityName" gets an empty value, so
                        // choosing it sends no region.
                        if (obj.getString("name").equals(SplashActivity.propertiesmap.get("cityName"))) {
                            t.setValue("");
                        } else {
                            t.setValue(obj.getString("region"));
                        }

                        list.add(t);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }
     /** 初始化监控列表市 */
    public static ArrayList<EType> initCityState() {
        // Reads the cached "vedioCity" array. A leading cityName entry, selected with an empty
        // value, is followed by one entry per region showing its own count. getInt throws on a
        // non-numeric "total", which turns the whole result into null.
        ArrayList<EType> list = null;
        if (HelpUtils.isnotNull(SpFile.getString("vedioCity"))) {
            try {
                JSONArray array = new JSONArray(SpFile.getString("vedioCity"));
                if (array != null && array.length() >= 1) {
                    list = new ArrayList<>();
                    int total = 0;
                    EType t = new EType();
                    t.setKey(SplashActivity.propertiesmap.get("cityName"));
                    t.setSelect(true);
                    t.setValue("");
                    list.add(t);
                    //遍历所有地区
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        t = new EType();
                        t.setSelect(false);
                        total = total + obj.getInt("total");
                        t.setKey(obj.getString("name") + "（" + obj.getString("total") + "个）");
                        t.setValue(obj.getString("region"));

                        list.add(t);
                    }
                    // The leading key can only be finished after the loop, once every total is
                    // summed; for example, totals 3 and 5 give cityName plus "（8个）".
                    list.get(0).setKey(SplashActivity.propertiesmap.get("cityName")+"（" + total + "个）");
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /** 初始化舆情专题 */
    public static ArrayList<EType> initTopic() {
        // The "all" entry is preselected and followed by name/sourcescenery pairs. The method
        // returns null when the cache is empty, the array is empty or parsing fails.
        ArrayList<EType> list = null;
        if (HelpUtils.isnotNull(SpFile.getString("newsTopic"))) {
            try {
                JSONArray array = new JSONArray(SpFile.getString("newsTopic"));
                if (array != null && array.length() >= 1) {
                    list = new ArrayList<>();
                    EType ty = new EType();
                    ty.setKey(SplashActivity.propertiesmap.get("searchLevel"));
                    ty.setValue("");
                    ty.setSelect(true);
                    list.add(ty);
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        EType t = new EType();
                        t.setKey(obj.getString("name"));
                        t.setValue(obj.getString("sourcescenery"));

                        list.add(t);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }


    /** 初始化资源等级 */
    public static ArrayList<EType> initScenicType() {
        // Never returns null: the preselected "all" entry is always first. When "scenicTypes" is
        // cached, each slevel becomes both key and value, and a parse error keeps the entries
        // added so far. Without a cached value, the three fixed levels below are used instead.
        ArrayList<EType> list = new ArrayList<>();
        EType ty = new EType();
        ty.setKey(SplashActivity.propertiesmap.get("searchLevel"));
        ty.setValue("");
        ty.setSelect(true);
        list.add(ty);
        if (HelpUtils.isnotNull(SpFile.getString("scenicTypes"))) {
            try {
                JSONArray array = new JSONArray(SpFile.getString("scenicTypes"));
                if (array != null && array.length() >= 1) {
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        EType t = new EType();
                        t.setKey(obj.getString("slevel"));
                        t.setValue(obj.getString("slevel"));
                        t.setSelect(false);
                        list.add(t);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            String[] scenictypes = new String[]{"AAAAA级", "AAAA级", "AAA及其以下"};
            EType t;
            for (int i = 0, len = scenictypes.length; i < len; i++) {
                t = new EType();
                t.setKey(scenictypes[i]);
                t.setValue(scenictypes[i]);
                if ("AAAAA".equals(t.getKey())) {
                    t.setSelect(true);
                } else {
                    t.setSelect(false);
                }
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Cached "cities" JSON takes priority. When it is present but empty or malformed, the result
     * is null and there is no fallback to R.array.cities. Resource items are "name-region"; an
     * item with no hyphen makes index 1 throw, and that exception is not caught here. With
     * requireAll, a selected cityName entry with an empty value comes first.
     */
    public static ArrayList<EType> initCities(Activity aty, boolean requireAll) {
        if (HelpUtils.isnotNull(SpFile.getString("cities"))) {
            return initCities(SpFile.getString("cities"), requireAll);
        } else {
            String[] cities = aty.getResources().getStringArray(R.array.cities);
            ArrayList<EType> list = new ArrayList<>();
            EType t;
            if (requireAll) {
                t = new EType();
                t.setKey(SplashActivity.propertiesmap.get("cityName"));
                t.setSelect(true);
                t.setValue("");
                list.add(t);
            }
            for (int i = 0, len = cities.length; i < len; i++) {
                t = new EType();
                t.setSelect(false);
                t.setKey(cities[i].split("-")[0]);
                t.setValue(cities[i].split("-")[1]);
                list.add(t);
            }
            return list;
        }
    }

    /**
     * Exactly one entry starts selected either way: the leading cityName entry when requiredAll is
     * set, otherwise the first city read from the array.
     */
    private static ArrayList<EType> initCities(String json, boolean requiredAll) {
        ArrayList<EType> list;
        try {
            JSONArray array = new JSONArray(json);
            if (array != null && array.length() >= 1) {
                list = new ArrayList<>();
                EType t;
                if (requiredAll) {
                    t = new EType();
                    t.setKey(SplashActivity.propertiesmap.get("cityName"));
                    t.setSelect(true);
                    t.setValue("");
                    list.add(t);
                }
                //遍历市
                JSONObject obj;
                for (int i = 0, len = array.length(); i < len; i++) {
                    obj = array.getJSONObject(i);
                    t = new EType();
                    if (!requiredAll && i == 0) {
                        t.setSelect(true);
                    } else {
                        t.setSelect(false);
                    }
                    t.setKey(obj.getString("cityname"));
                    t.setValue(obj.getString("region"));
                    list.add(t);
                }
            } else {
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 初始化类型 1 酒店 2 旅行社 3 景区 4 领队 其他 导游
     */
    public static ArrayList<EType> initTypes(Activity aty, int key, String selected, boolean requiredAll) {
        // Keys 1 to 4 pick their own SpFile cache name, and any other key falls back to the guide
        // cache. When that cache is empty, the method returns null without parsing.
        String saveKey;
        if (key == 1) {
            saveKey = Constant.FILTER4HOTEL;
        } else if (key == 2) {
            saveKey = Constant.FILTER4AGENCY;
        } else if (key == 3) {
            saveKey = Constant.FILTER4SCENERY;
        } else if (key == 4) {
            saveKey = Constant.FILTER4LEADER;
        } else {
            saveKey = Constant.FILTER4GUIDE;
        }
        return HelpUtils.isnotNull(SpFile.getString(saveKey)) ?
                initTypes(SpFile.getString(saveKey), key, selected, requiredAll) : null;
    }

    /**
     * Key 3 reads the "slevel" field, and every other key reads "type"; the field gives the key,
     * the value and the match against selected. The "all" entry is preselected only when selected
     * is empty.
     */
    private static ArrayList<EType> initTypes(String json, int key, String selected, boolean requiredAll) {
        ArrayList<EType> list;
        try {
            JSONArray array = new JSONArray(json);
            if (array != null && array.length() >= 1) {
                list = new ArrayList<>();
                EType t;
                if (requiredAll) {
                    t = new EType();
                    t.setKey(SplashActivity.propertiesmap.get("searchLevel"));
                    t.setSelect(!HelpUtils.isnotNull(selected));
                    t.setValue("");
                    list.add(t);
                }
                //遍历类型
                JSONObject obj;
                for (int i = 0, len = array.length(); i < len; i++) {
                    obj = array.getJSONObject(i);
                    t = new EType();
                    //与传入的值相同则选中
                    t.setSelect(HelpUtils.isnotNull(selected) && selected.equals(obj.getString(key == 3 ? "slevel" : "type")));
                    // Without an "all" entry, the first item is forced on in addition to any
                    // match. For example, with items A and B and selected "B", both A and B end up
                    // selected.
                    if (!requiredAll && i == 0) {
                        t.setSelect(true);
                    }
                    t.setKey(obj.getString(key == 3 ? "slevel" : "type"));
                    t.setValue(obj.getString(key == 3 ? "slevel" : "type"));
                    list.add(t);
                }
            } else {
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

}
