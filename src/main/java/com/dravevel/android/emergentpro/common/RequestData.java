/*
 * Wraps the app's server calls: each method fills a parameter map, often shows the shared
 * countdown dialog, and runs an AsynPost (or AsynPostFiles for uploads) whose callback interprets
 * the reply. In every AsynPost callback the bare results "3" and "2" are checked before any
 * parsing; the toasts tie "2" to network trouble and "3" to a failed fetch. Other replies are
 * mostly parsed as JSON, and the "rows" field goes to the caller's callback or, when no callback
 * is given, is saved through SpFile. Every method that opens the dialog relies on its callback to
 * call ShowCountdownDialog.hideDialog, so the show and hide calls come in pairs across the async
 * boundary.
 */
package com.dravevel.android.emergentpro.common;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.daqsoft.emergent.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;

import z.com.basic.Log;
import z.com.basic.ShowCountdownDialog;
import z.com.basic.ShowToast;
import z.com.basic.SpFile;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.Thread.AsynPost;
import z.com.systemutils.Thread.AsynPostFiles;
import z.com.systemutils.Thread.CompleteFuncData;
import z.com.systemutils.Thread.UploadImageListener;

/**
 * 说明：请求接口来获取数据
 */
public class RequestData {
    private static ACache mCache;

    /**
     * The countdown value passed to every ShowCountdownDialog.showDialog call here, except upload,
     * which passes 30.
     */
    private static Integer requestTime = 25;
    /**
     * Initialised when the class loads, so InitMainApplication.getContext() must already return a
     * context before any RequestData method is first used.
     */
    private static Resources mResource = InitMainApplication.getContext().getResources();
    /**
     * Resolved once at class load and reused as the dialog's waiting text. A later change of
     * resources, such as the locale, does not update it.
     */
    private static String gettingData = mResource.getString(R.string.tip_for_get_data);
    /**
     * The dialog's failure text. It is loaded once, like gettingData.
     */
    private static String get_failure = mResource.getString(R.string.tip_for_get_data_failure);

    /**
     * Callback with a failure path. The callers here pass only 2 or 3 to returnFailer, mirroring
     * the raw failure results.
     */
    public interface RequestInterface {
        public void returnData(String result);

        /**
         * Receives 2 for the network-failure result and 3 for a server failure, an empty list or a
         * parse error, depending on the method.
         */
        public void returnFailer(int type);
    }

    /**
     * List callback that gets the "rows" JSON text together with the server's "total" count, so a
     * pager can tell whether more pages exist.
     */
    public interface RequestTwoInterface {
        public void returnData(String result, int total);

        public void returnFailer(int type);
    }

    /**
     * Success-only callback. Methods using it report failures through toasts and never notify the
     * caller.
     */
    public interface RequestOneInterface {
        public void returnData(String result);
    }

    /**
     * 通过手机号和设备标识登录
     *
     * @param deviceId 设备标识
     * @param phone    手机号
     * @param iterface 登录后的结果回调
     */
    public static void loginInPhoneAndMac(String deviceId, String phone, final RequestInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("phone", phone);
        paramsmap.put("mac", deviceId);
        Log.e(deviceId);
        // The raw reply goes to the caller unparsed. Only the two failure markers are intercepted.
        new AsynPost(Constant.LOGINWITHPHONEANDMAC, paramsmap, 0, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                // Failure markers are forwarded unchanged as the failure type, so the caller
                // decides how to react.
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);
                } else {
                    iterface.returnData(result);
                }
            }
        }).execute();

    }

    /**
     * 通过设备标识登录，失败时关闭当前界面
     *
     * @param activity 当前界面
     * @param deviceId 设备标识
     * @param iterface 登录后的结果回调
     */
    public static void loginInMac(final Activity activity, String deviceId, final RequestInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("mac", deviceId);
        Log.e(deviceId);
        // Unlike loginInPhoneAndMac, failures are handled here: a toast is shown and the activity
        // is closed, and the callback is never called.
        new AsynPost(Constant.LOGINWITHMAC, paramsmap, 0, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                // The activity is finished on either failure marker, so callers must not rely on
                // staying on screen after a failed login.
                if ("3".equals(result)) {
                    ShowToast.showText("暂未请求到数据，请稍后再访问");
                    activity.finish();
                } else if ("2".equals(result)) {
                    ShowToast.showText("现处于无网状态，请先设置网络再访问");
                    activity.finish();
                } else {
                    iterface.returnData(result);
                }
            }
        }).execute();

    }

    /**
     * 获取概览界面的数据
     *
     * @param iterface 对返回数据的处理
     */
    public static void getIndexInfo(final RequestInterface iterface, String url) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("", "");
        // The result of this request is consumed in two modes: with a callback the rows go to the
        // caller, without one they are cached.
        new AsynPost(url, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    // With a null callback the request is a silent background refresh, so no toast
                    // is shown for any failure.
                    if (iterface != null) {
                        ShowToast.showText("景区基本信息获取出错，请稍后再试！");
                    }
                } else if ("2".equals(result)) {
                    if (iterface != null) {
                        ShowToast.showText("请检查网络是否连接，或者网络状态良好！");
                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A reply without "rows" makes obj.get throw JSONException. The catch then
                        // shows the same error toast as the empty branch.
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            if (iterface != null) {
                                iterface.returnData(obj.getString("rows"));
                            } else {
                                // Background mode: the rows are stored under "indexScenicInfo" for
                                // later reads instead of being delivered.
                                SpFile.putString("indexScenicInfo", obj.getString("rows"));
                            }
                        } else {
                            if (iterface != null) {
                                ShowToast.showText("景区基本信息获取出错，请稍后再试！");
                            }
                        }
                    } catch (Exception e) {
                        if (iterface != null) {
                            ShowToast.showText("景区基本信息获取出错，请稍后再试！");
                        }
                        e.printStackTrace();
                    }

                }
            }
        }).execute();

    }

    /**
     * 监控可查询市州
     *
     * @param iterface 对返回数据的处理
     */
    public static void getVedioCity(final RequestInterface iterface) {
        String url = Constant.CITYSTATEURL;
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("format", "json");
        // Same two-mode pattern as getIndexInfo: deliver to the callback, or cache under
        // "vedioCity" when the callback is null.
        new AsynPost(url, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    if (iterface != null) {
                        ShowToast.showText("监控可查询市州获取出错，请稍后再试！");
                    }
                } else if ("2".equals(result)) {
                    if (iterface != null) {
                        ShowToast.showText("请检查网络是否连接，或者网络状态良好！");
                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            if (iterface != null) {
                                iterface.returnData(obj.getString("rows"));
                            } else {
                                SpFile.putString("vedioCity", obj.getString("rows"));
                            }
                        } else {
                            if (iterface != null) {
                                ShowToast.showText("监控可查询市州获取出错，请稍后再试！");
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors here only print the stack trace. No toast is shown even
                        // when a callback was given.
                        e.printStackTrace();
                    }
                }
            }
        }).execute();

    }

    /**
     * 景区详情
     *
     * @param iterface 对返回数据的处理
     */
    public static void getScenicDetail(final Activity activity, String resourcecode, final RequestOneInterface iterface) {
        String url = Constant.SCENICDETAILURL;
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("resourcecode", resourcecode);
        // The dialog is opened before the request starts and closed at the end of the callback,
        // after whichever branch ran.
        ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        new AsynPost(url, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    ShowToast.showText("景区详情信息获取出错，请稍后再试！");
                } else if ("2".equals(result)) {
                    ShowToast.showText("请检查网络是否连接，或者网络状态良好！");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            // Only the first element of the "rows" array is passed on. An empty
                            // array throws and is reported like a failed request.
                            iterface.returnData(obj.getJSONArray("rows").get(0).toString());
                        } else {
                            ShowToast.showText("景区详情信息获取出错，请稍后再试！");
                        }
                    } catch (Exception e) {
                        ShowToast.showText("景区详情信息获取出错，请稍后再试！");
                        e.printStackTrace();
                    }
                }
                // The dialog is hidden after every branch, including the failure toasts, so the
                // dialog is not left open.
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 监控
     *
     * @param city     市州的id ，可以为空字符串
     * @param level    当前的等级，可以为空字符串
     * @param search   要查询的内容，即景区名字，可以为空字符串
     * @param iterface 对返回数据的处理
     */
    public static void getVedioList(final boolean isShowProgress, final Activity activity, String page, String pageSize, String city, String level, String search, String resourcecode, final RequestInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        // A non-empty search empties city and level, so a name search is sent with blank region
        // and level filters. For example, search "Lake" with city "12" sends regionid "".
        if (HelpUtils.isnotNull(search)) {
            city = "";
            level = "";
        }
        paramsmap.put("regionid", city);
        Log.e("regionid:" + city);
        paramsmap.put("slevel", level);
        Log.e("slevel:" + level);
        paramsmap.put("name", search);
        Log.e("search:" + search);
        paramsmap.put("resourcecode", resourcecode);
        Log.e("resourcecode:" + resourcecode);
        paramsmap.put("pageNo", page);
        Log.e("pageNo:" + page);
        paramsmap.put("pageSize", pageSize);
        // Without the progress flag no dialog is opened, but the callback still calls hideDialog
        // at the end.
        if (isShowProgress) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        new AsynPost(Constant.VEDIOURLLISTURL, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);

                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // An empty array is detected by comparing the rows text with "[]" and is
                        // reported as failure 3. On success the whole reply, not just the rows, is
                        // passed on.
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows")) && !obj.getString("rows").equals("[]")) {
                            iterface.returnData(result);
                        } else {
                            iterface.returnFailer(3);
                        }
                    } catch (Exception e) {
                        iterface.returnFailer(3);
                        e.printStackTrace();
                    }

                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 根据地址获取列表数据
     *
     * @param search   要查询的内容，可以为空字符串
     * @param listUrl  请求地址，可在逗号后附加 false 以不显示进度框
     * @param iterface 对返回数据的处理
     */
    public static void getUrlList(final Activity activity, final int pageNo, String search, String listUrl, final RequestTwoInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("pageNo", "" + pageNo);
        // listUrl may carry options after a comma. "X,false" splits into ["X","false"]: X is the
        // address that is requested, and "false" turns off the dialog. A plain "X" gives a single
        // element.
        String[] urlTips = listUrl.split(",");
        // The bus list address takes its search term as "busnum", while every other address takes
        // it as "name".
        if (urlTips[0].equals(Constant.BUSURL)) {
            paramsmap.put("busnum", search);
        } else {
            paramsmap.put("name", search);
        }
        boolean isShowProgress = true;
        // Only an exact second part "false" hides the dialog. Any other suffix, or none, keeps it
        // shown.
        if (urlTips != null&&urlTips.length>1&&"false".equals(urlTips[1])) {
            isShowProgress = false;
        }
        if (isShowProgress) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        // Only the part before the first comma is requested, so the option suffix is never sent to
        // the server.
        new AsynPost(urlTips[0], paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);

                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Both sides of the single & are evaluated. A missing or non-array "rows"
                        // therefore throws, and the catch reports failure 3. An empty array takes
                        // the else branch and is also reported as 3.
                        if (obj != null && (HelpUtils.isnotNull(obj.get("rows")) & obj.getJSONArray("rows").length() >= 1)) {
                            // A missing "total" throws after the rows check, so the catch reports
                            // failure 3 and returnData is never called.
                            iterface.returnData(obj.getString("rows"), obj.getInt("total"));
                        } else {
                            iterface.returnFailer(3);
                        }
                    } catch (Exception e) {
                        iterface.returnFailer(3);
                        e.printStackTrace();
                    }
                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 根据地址获取列表数据
     *
     * @param search   要查询的内容，可以为空字符串
     * @param isShow   是否显示进度框
     * @param iterface 对返回数据的处理
     */
    public static void getUrlList1(final Activity activity, final int pageNo, String search, final boolean isShow, String listUrl, final RequestTwoInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("pageNo", "" + pageNo);
        // The URL is still split, so a ",false" suffix is stripped from the address. Here the
        // dialog is controlled by isShow, not by the suffix.
        String[] urlTips = listUrl.split(",");
        if (urlTips[0].equals(Constant.BUSURL)) {
            paramsmap.put("busnum", search);
        } else {
            paramsmap.put("name", search);
        }
        // An explicit flag replaces the suffix parsing used by getUrlList.
        if (isShow) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        new AsynPost(urlTips[0], paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);

                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Same rule as getUrlList: rows must be a JSON array with at least one
                        // element, otherwise failure 3.
                        if (obj != null && (HelpUtils.isnotNull(obj.get("rows")) & obj.getJSONArray("rows").length() >= 1)) {
                            iterface.returnData(obj.getString("rows"), obj.getInt("total"));
                        } else {
                            iterface.returnFailer(3);
                        }
                    } catch (Exception e) {
                        iterface.returnFailer(3);
                        e.printStackTrace();
                    }

                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }


    /**
     * 根据地址获取列表数据
     *
     * @param search   要查询的内容，可以为空字符串
     * @param listUrl  请求地址，可在逗号后附加 false 以不显示进度框
     * @param iterface 对返回数据的处理
     */
    public static void getUrl(final Activity activity, final int pageNo, String search, String listUrl, final RequestTwoInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("pageNo", "" + pageNo);
        // Same address format as getUrlList: "address" or "address,false" to hide the dialog.
        String[] urlTips = listUrl.split(",");
        if (urlTips[0].equals(Constant.BUSURL)) {
            paramsmap.put("busnum", search);
        } else {
            paramsmap.put("name", search);
        }
        boolean isShowProgress = true;
        if (urlTips != null&&urlTips.length>1&&"false".equals(urlTips[1])) {
            isShowProgress = false;
        }
        if (isShowProgress) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        new AsynPost(urlTips[0], paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);

                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // An empty or missing rows array is reported as failure 3, like the other
                        // list methods.
                        if (obj != null && (HelpUtils.isnotNull(obj.get("rows")) & obj.getJSONArray("rows").length() >= 1)) {
                            String rows = obj.getString("rows");
                            int total = obj.getInt("total");
                            iterface.returnData(rows, total);

                        } else {
                            iterface.returnFailer(3);
                        }
                    } catch (Exception e) {
                        iterface.returnFailer(3);
                        // The exception text is logged in addition to the stack trace before
                        // failure 3 is reported.
                        Log.e(e.toString());
                        e.printStackTrace();
                    }

                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 留言列表
     *
     * @param page     页面编号
     * @param iterface 对返回数据的处理
     */
    public static void getMessageList(final int page, final FragmentActivity activity, final RequestInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        // The page size is fixed at 20 rows per request.
        paramsmap.put("pageSize", "20");
        paramsmap.put("pageNo", "" + page);
        // The same page number is sent under both "pageNo" and "page".
        paramsmap.put("page", "" + page);
        ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        // This request passes 10 as AsynPost's third argument, where most calls in this class pass
        // 24.
        new AsynPost(Constant.MESSAGELISTURL, paramsmap, 10, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);

                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Unlike getUrlList, only the rows text is delivered; "total" is not read.
                        if (obj != null && (HelpUtils.isnotNull(obj.get("rows")) & obj.getJSONArray("rows").length() >= 1)) {
                            iterface.returnData(obj.getString("rows"));
                        } else {
                            iterface.returnFailer(3);
                        }
                    } catch (Exception e) {
                        // A parse error is reported as type 3, like the list methods above.
                        iterface.returnFailer(3);
                        e.printStackTrace();
                    }
                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 根据景区或者地区搜索天气
     *
     * @param search   要查询的内容
     * @param iterface 对返回数据的处理
     */
    public static void getWeather(final Activity activity, String search, String url, final RequestOneInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        // The address decides the parameter: the city-weather address searches by "name", and any
        // other address treats search as a "resourcecode".
        if (url.equals(Constant.SEARCHCITYWEATHERURL)) {
            paramsmap.put("name", search);
        } else {
            paramsmap.put("resourcecode", search);
        }
        paramsmap.put("pageNo", "1");
        ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        new AsynPost(url, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    ShowToast.showText("天气获取出错，请稍后再试！");
                } else if ("2".equals(result)) {
                    ShowToast.showText("请检查网络是否连接，或者网络状态良好！");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            iterface.returnData(obj.getString("rows"));
                        } else {
                            ShowToast.showText("天气获取出错，请稍后再试！");
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed. The caller gets no callback and no
                        // toast, but the dialog is still hidden below.
                        e.printStackTrace();
                    }
                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }
    /**
     * 天气景区列表
     *
     * @param search   要查询的内容
     * @param iterface 对返回数据的处理
     */
    public static void getWeatherCityOrScenicList(final Activity activity, String search, String listUrl, final RequestOneInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        // TextUtils.isEmpty covers both null and "", so in either case the name filter is left out
        // and the list is unfiltered.
        if(!TextUtils.isEmpty(search)) {
            paramsmap.put("name", search);
        }
        paramsmap.put("pageNo", "1");
        ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        new AsynPost(listUrl, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    ShowToast.showText("列表获取出错，请稍后再试！");
                } else if ("2".equals(result)) {
                    ShowToast.showText("请检查网络是否连接，或者网络状态良好！");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            iterface.returnData(obj.getString("rows"));
                        } else {
                            ShowToast.showText("列表获取出错，请稍后再试！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 获取所有城市的数据
     *
     * @param iterface 对返回数据的处理，为空时结果保存到本地
     */
    public static void getCitys(final Activity activity, final RequestOneInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("format", "json");
        // A null callback means background caching, so no dialog is shown for this run.
        if (iterface != null) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        new AsynPost(Constant.WEATHERCITYURL, paramsmap, 100, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                // In background mode the failure checks are skipped because of the iterface test.
                // A "3" or "2" reply then reaches new JSONObject, which throws, and the catch
                // swallows it, so nothing is cached.
                if ("3".equals(result) && iterface != null) {
                    ShowToast.showText("城市列表获取出错，请稍后再试！");
                } else if ("2".equals(result) && iterface != null) {
                    ShowToast.showText("城市列表获取出错，请检查网络是否连接，或者网络状态良好！");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            if (iterface != null) {
                                iterface.returnData(obj.getString("rows"));
                            } else {
                                // The city rows are cached under "cities" when no callback is
                                // supplied.
                                SpFile.putString("cities", obj.getString("rows"));
                            }
                        } else {
                            if (iterface != null)
                                ShowToast.showText("城市列表获取出错，请稍后再试！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The hide call is made only when the dialog was shown, which matches the show
                // condition above.
                if (iterface != null) {
                    ShowCountdownDialog.hideDialog();
                }
            }
        }).execute();

    }

    /**
     * 获取所有地区的类型
     *
     * @param iterface 对返回数据的处理，为空时结果保存到本地
     */
    public static void getTypes(final Activity activity, final int type, final RequestOneInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("format", "json");
        if (iterface != null) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        String url = null;
        // Types 1 to 4 pick a specific address, and any other value, including 0 or 5, falls back
        // to the guide address.
        if (type == 1) {
            url = Constant.HOTELSELECTURL;
        } else if (type == 2) {
            url = Constant.AGENCYSELECTURL;
        } else if (type == 3) {
            url = Constant.SCENERYSELECTURL;
        } else if (type == 4) {
            url = Constant.LEADERSELECTURL;
        } else {
            url = Constant.GUIDESELECTURL;
        }
        final String saveKey;
        // The save key follows the same mapping as the address, so type 3 fetches the scenery
        // address and caches under FILTER4SCENERY.
        if (type == 1) {
            saveKey = Constant.FILTER4HOTEL;
        } else if (type == 2) {
            saveKey = Constant.FILTER4AGENCY;
        } else if (type == 3) {
            saveKey = Constant.FILTER4SCENERY;
        } else if (type == 4) {
            saveKey = Constant.FILTER4LEADER;
        } else {
            saveKey = Constant.FILTER4GUIDE;
        }
        new AsynPost(url, paramsmap, 100, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result) && iterface != null) {
                    ShowToast.showText("数据获取出错，请稍后再试！");
                } else if ("2".equals(result) && iterface != null) {
                    ShowToast.showText("数据获取出错，请检查网络是否连接，或者网络状态良好！");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null && HelpUtils.isnotNull(obj.get("rows"))) {
                            if (iterface != null) {
                                iterface.returnData(obj.getString("rows"));
                            } else {
                                // Background mode: the rows are cached under the key chosen for
                                // this type.
                                SpFile.putString(saveKey, obj.getString("rows"));
                            }
                        } else {
                            if (iterface != null)
                                ShowToast.showText("数据获取出错，请稍后再试！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (iterface != null) {
                    ShowCountdownDialog.hideDialog();
                }
            }
        }).execute();

    }


    /**
     * 获取旅行地址的数据
     *
     * @param iterface 对返回数据的处理
     */
    public static void getAddressData(final Activity activity, int page, final RequestInterface iterface) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("pageNo", "" + page);
        // The page size comes from the shared Constant.PAGESIZE rather than a literal.
        paramsmap.put("pageSize", Constant.PAGESIZE);
        if (iterface != null) {
            ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        }
        new AsynPost(Constant.ADDRESSURL, paramsmap, 0, new CompleteFuncData() {
            @Override
            public void success(String result) {
                // Without a callback there is no one to hand the result to, and no dialog was shown.
                if (iterface == null) {
                    return;
                }
                if ("3".equals(result)) {
                    iterface.returnFailer(3);
                } else if ("2".equals(result)) {
                    iterface.returnFailer(2);
                } else {
                    // The whole reply is passed on unparsed. Unlike the list methods, there is no
                    // "rows" extraction or empty check.
                    iterface.returnData(result);
                }
                // Hiding is reached only with a non-null callback, which is the same case in which
                // the dialog was shown.
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

    /**
     * 上传留言信息
     *
     * @param content 内容
     * @param contact 姓名
     * @param func    上传成功后的回调
     */
    public static void commitMsg(final Activity activity, String title, String resourcecode, String content, String contact,
                                 String phone, String photo, String video, String audio, double lat, double lng,
                                 final CompleteFuncData func) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("title", title);
        paramsmap.put("content", content);
        paramsmap.put("photo", photo);
        paramsmap.put("name", contact);
        paramsmap.put("phone", phone);
        paramsmap.put("resourcecode", resourcecode);
        // Coordinates are sent as their decimal text, so lat 30.5 becomes "30.5".
        paramsmap.put("latitude", "" + lat);
        paramsmap.put("longitude", "" + lng);
        paramsmap.put("video", video);
        paramsmap.put("audio", audio);
        ShowCountdownDialog.showDialog(activity, gettingData, get_failure, requestTime);
        new AsynPost(Constant.UPLOADMESSAGE, paramsmap, 0, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                if ("3".equals(result)) {
                    ShowToast.showText("信息上传出错，请稍后再试！");
                } else if ("2".equals(result)) {
                    ShowToast.showText("信息上传出错，请检查网络是否连接，或者网络状态良好！");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Success requires a "result" field whose text exactly equals the success
                        // string checked below. Any other value shows the error toast.
                        if (obj != null && HelpUtils.isnotNull(obj.get("result"))) {
                            if ("推送成功".equals(obj.getString("result"))) {
                                ShowToast.showText("信息上传成功，信息可能会延迟显示。");
                                // func is called only on confirmed success, with the fixed
                                // argument "success". Callers get no call on any failure.
                                func.success("success");
                            } else {
                                ShowToast.showText("信息上传出错，请稍后再试！");
                            }
                        } else {
                            ShowToast.showText("信息上传出错，请稍后再试！");
                        }
                    } catch (Exception e) {
                        ShowToast.showText("信息上传出错，请稍后再试！");
                        e.printStackTrace();
                    }
                }
                // The dialog is hidden after every outcome, including exceptions caught above.
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }


    /**
     * 上传文件接口
     *
     * @param context   上下文
     * @param fileData  待上传的文件
     * @param iterface  上传成功之后返回结果的回调
     */
    public static void upload(final Activity context, int num, File fileData, final RequestInterface iterface) {
        String upText = "正在上传文件，请稍后...";
        // The dialog uses its own texts and a countdown of 30 instead of the shared gettingData
        // and requestTime.
        ShowCountdownDialog.showDialog(context, upText, "文件上传出错，请稍后再试！", 30);
        new AsynPostFiles(Constant.UPLOADIMAGE, fileData, new UploadImageListener() {
            @Override
            public void uploadImageSuccess(String result) {
                Log.e(result);
                // Only the success listener is supplied, and the raw reply is passed on. The
                // dialog is not hidden in this method.
                iterface.returnData(result);
            }
        }, 4, context, null, "Filedata", "", "5").execute();
    }


    public static void getAllScenic(final Activity context) {
        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("pageNo", "1");
        paramsmap.put("page", "1");
        new AsynPost(Constant.SCENICURL, paramsmap, 24, new CompleteFuncData() {
            @Override
            public void success(String result) {
                Log.e(result);
                // Failure markers are skipped silently. This method has no callback and only
                // caches.
                if (!"3".equals(result) && !"2".equals(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The whole reply, not just the rows, is stored under
                        // "scenicList4Collection", and only when rows is a non-empty array.
                        if (obj != null && (HelpUtils.isnotNull(obj.get("rows")) & obj.getJSONArray("rows").length() >= 1)) {
                            SpFile.putString("scenicList4Collection", result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // hideDialog is called even though this method never shows a dialog.
                ShowCountdownDialog.hideDialog();
            }
        }).execute();

    }

}
