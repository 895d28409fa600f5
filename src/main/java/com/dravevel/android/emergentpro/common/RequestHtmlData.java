/*
 * Bridges a WebView page to a backend. Each public static method can be called from JavaScript,
 * builds a parameter map, usually shows a countdown dialog, and posts the map with AsynPost to a
 * URL from Constant. The success callback replaces a raw result of "3" or "2" with an empty table
 * JSON. It then passes the result to a named JavaScript function through mCurrentWebView.loadUrl,
 * and hides the dialog where one was shown. Every callback writes to the shared static
 * mCurrentWebView, so it must point at the live page before any request completes. hrefAndBundle
 * instead parses a class name with a query string into a Bundle and opens that activity.
 */
package com.dravevel.android.emergentpro.common;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.splash.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import z.com.basic.Log;
import z.com.basic.ShowCountdownDialog;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;
import z.com.systemutils.Thread.AsynPost;
import z.com.systemutils.Thread.CompleteFuncData;

public class RequestHtmlData {

	/**
	 * Target of every script call made by this class. It is never assigned here, so the hosting
	 * screen must set it; a response arriving while it is null throws NullPointerException at
	 * loadUrl.
	 */
	public static WebView mCurrentWebView = null;
	/**
	 * Passed as the countdown value to ShowCountdownDialog.showDialog by every showLoading call.
	 */
	private static Integer requestTime = 25;
	/**
	 * These resource strings are read once, when the class is initialised, so
	 * InitMainApplication.getContext() must already return a context the first time this class is
	 * touched.
	 */
	private static Resources mResource=InitMainApplication.getContext().getResources();
	private static String get_failure=mResource.getString(R.string.tip_for_get_data_failure);
	private static String get_noNet=mResource.getString(R.string.tip_for_no_net);
	private static String gettingData = mResource.getString(R.string.tip_for_get_data);



	/**
	 * Empty table with total 0 and no rows. Callbacks send it whenever the server result is
	 * exactly "3" or "2", so page functions still receive a JSON object.
	 */
	private static String errorData = "{\"total\":0,\"rows\":[]}";

	@JavascriptInterface
	public static void showLoading(	) {

		// Casts the running context to Activity, so it must only be called while that context is
		// an Activity. The dialog shows the failure tip text.
		ShowCountdownDialog.showDialog((Activity) InitMainApplication.RUNNINGContext, "", get_failure, requestTime);

	}

	@JavascriptInterface
	public static void hideLoading() {
		// Each request callback that opened a dialog calls this after the page has been updated.
		ShowCountdownDialog.hideDialog();

	}


	@JavascriptInterface
	public static void getHolideDayData(String year, String time,
			final String type, String festevl, String more) {

		// Server operation is chosen by the "method" entry; the caller's values are put into the
		// map unchecked.
		Map<String, String> paramsmap = new HashMap<String, String>();

		paramsmap.put("method", "uninetCountByCity");
		paramsmap.put("year", year);
		paramsmap.put("type", type);
		paramsmap.put("festevl", festevl);
		paramsmap.put("time", time);
		paramsmap.put("more", more);
		// The dialog is opened before the post, so it covers the whole wait for the response.
		showLoading();

		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);

						// Only the exact strings "3" and "2" are swapped. Any other text goes to
						// the page as is and is spliced into the script unquoted, so it must be a
						// valid JavaScript expression such as a JSON object.
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;

						// When HelpUtils.isnotNull(type) holds, showDayDataInAll receives the
						// data; otherwise showDayDataInHb does.
						mCurrentWebView.loadUrl("javascript:"
								+ (HelpUtils.isnotNull(type) ? "showDayDataInAll("
										: "showDayDataInHb(")
								+ result
								+ ")");
						hideLoading();

					}

				}).execute();
	}

	@JavascriptInterface
	public static void getHolideDataByMobile(String year, final String type,
			String festevl, String time, String more) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("method", "mobileCountByCity");
		paramsmap.put("year", year);
		paramsmap.put("type", type);
		paramsmap.put("time", time);
		paramsmap.put("festevl", festevl);
		paramsmap.put("more", more);
		showLoading();
		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {

						Log.e(result);

						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						// type selects showMobileHolidays or showMobileHbHolidays in the same way
						// as in getHolideDayData.
						mCurrentWebView.loadUrl("javascript:"
								+ (HelpUtils.isnotNull(type) ? "showMobileHolidays("
										: "showMobileHbHolidays(")
								+ result
								+ ")");
						hideLoading();
					}
				}).execute();
	}

	@JavascriptInterface
	public static void getDetailHoliday(String festevl) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("method", "getDay");
		paramsmap.put("festevl", festevl);
		showLoading();
		// This request passes 20 as AsynPost's third argument where most others pass 0.
		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 20,
				new CompleteFuncData() {

					@Override
					public void success(final String result) {
						Log.e(result);

						// The swapped value goes into a separate local because the result
						// parameter is final.
						String res = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:showDetailHoliday("
									+ res + ")");
						hideLoading();
						}
				}).execute();
	}


	@JavascriptInterface
	public static void getHolidayByYear(String year) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		// getHolidayByYear and getHolidayName both deliver to showHolidays; they differ only in
		// the method name and AsynPost's third argument.
		paramsmap.put("method", "countByFestevl");
		paramsmap.put("year", year);
		showLoading();
		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {

						Log.e(result);

						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:showHolidays("
								+ result + ")");
						hideLoading();
					}
				}).execute();
	}


	@JavascriptInterface
	public static void getHolidayName(String year) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("method", "getFestevl");
		paramsmap.put("year", year);
		showLoading();
		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 24 * 60,
				new CompleteFuncData() {

					@Override
					public void success(String result) {

						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:showHolidays("
								+ result + ")");
						hideLoading();

					}
				}).execute();
	}

	@JavascriptInterface
	public static void getAllOperators(String year, String month) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("method", "searchByOperators");
		paramsmap.put("year", year);
		paramsmap.put("month", month);
		showLoading();

		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:showAllOperators("
								+ result + ")");
						hideLoading();

					}
				}).execute();
	}

	@JavascriptInterface
	public static void getOpratorData(final boolean isAll,
			final String strType, String strTime, String strYear, String strMore) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		// isAll picks the server method, true giving "mobileByQuarter" and false
		// "HBmobileByQuarter". The same flag later picks the Hb or non-Hb page function.
		paramsmap.put("method", isAll ? "mobileByQuarter" : "HBmobileByQuarter");
		paramsmap.put("type", strType);
		paramsmap.put("time", strTime);
		paramsmap.put("year", strYear);
		paramsmap.put("more", strMore);
		showLoading();

		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						if ("3".equals(result) || "2".equals(result)) {
							result = errorData;
						}
						// Only strType "2" or "3" reaches the page: "2" calls unicomData or
						// unicomHBData, and "3" calls mobileData or mobileHBData. Any other type
						// updates nothing but still hides the dialog.
						if ("2".equals(strType)) {
							mCurrentWebView
									.loadUrl("javascript:"
											+ (isAll ? "unicomData("
													: "unicomHBData(") + result
											+ ")");
						} else if ("3".equals(strType)) {
							mCurrentWebView.loadUrl("javascript:"
									+ (isAll ? "mobileData(" : "mobileHBData(")
									+ result + ")");

						}
						hideLoading();

					}
				}).execute();
	}

	@JavascriptInterface
	public static void getOpratorExtremum() {
		// htmlName is read when the call is made and appended unquoted as the second script
		// argument, so the page receives it as a JavaScript expression. A missing value
		// concatenates as the literal null.
		final String name = SplashActivity.propertiesmap.get("htmlName");
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("method", "minAndMax");

		// No dialog is shown or hidden for this request.
		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {

						Log.e(result);

						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;

						mCurrentWebView.loadUrl("javascript:extremum(" + result
								+ "," + name + ")");

					}
				}).execute();
	}

	@JavascriptInterface
	public static void getOpratorYears() {
		final String htmlName = SplashActivity.propertiesmap.get("htmlName");
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("method", "realByMonth");
		// Posts to Constant.REQUESTYEARCOMMING instead of the shared data URL, also without a
		// dialog.
		new AsynPost(Constant.REQUESTYEARCOMMING, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:yearComming("
								+ result + "," + htmlName + ")");

					}
				}).execute();
	}

	@JavascriptInterface
	public static void getBeforeSeven(String month, String year) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		final String name = SplashActivity.propertiesmap.get("htmlName");
		paramsmap.put("method", "queryCountByMonth");
		paramsmap.put("month", month);
		paramsmap.put("year", year);
		showLoading();
		new AsynPost(Constant.REQUESTHTMLDATA, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:beforeSeven("
								+ result + "," + name + ")");
						hideLoading();
					}
				}).execute();
	}

	@JavascriptInterface
	public static void getStatData(String type) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		// The caller's type string itself becomes the server method.
		paramsmap.put("method", type);

		new AsynPost(Constant.REQUESTSTATINFO, paramsmap, 20,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;

						// hTitle is looked up when the response arrives, not when the request is
						// made, and is inserted unquoted.
						mCurrentWebView.loadUrl("javascript:resourceData("
								+ result
								+ ","
								+ SplashActivity.propertiesmap.get("hTitle")
								+ ")");

					}
				}).execute();
	}

	@JavascriptInterface
	public static void getProtectInfo(String time) {
		// protect is read at call time; this request carries only time and no "method" entry.
		final String protect = SplashActivity.propertiesmap.get("protect");
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("time", time);
		showLoading();
		new AsynPost(Constant.REQUESTPROTECT, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {

						Log.e(result);

						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;

						mCurrentWebView.loadUrl("javascript:protectData("
								+ result + "," + protect + ")");
						hideLoading();
					}
				}).execute();
	}

	@JavascriptInterface
	public static void getSceneryToday(final String code) {
		Map<String, String> paramsmap = new HashMap<String, String>();

		paramsmap.put("resourcecode", code);
		showLoading();
		new AsynPost(Constant.REQUESTSCENERYREAL, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;

						// The same code that was sent as resourcecode chooses between sceneryToday
						// and sceneriesToday.
						if (HelpUtils.isnotNull(code)) {
							mCurrentWebView.loadUrl("javascript:sceneryToday("
									+ result + ")");
						} else {
							mCurrentWebView.loadUrl("javascript:sceneriesToday("
									+ result + ")");
						}
						hideLoading();
					}
				}).execute();
	}




	@JavascriptInterface
	public static void getSceneryHistory(final String code) {
		Map<String, String> paramsmap = new HashMap<String, String>();

		paramsmap.put("resourcecode", code);
		showLoading();
		// Mirrors getSceneryToday with the history URL, the history page functions, and 20 as
		// AsynPost's third argument.
		new AsynPost(Constant.REQUESTHISTORY, paramsmap, 20,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;

						if (HelpUtils.isnotNull(code)) {
							mCurrentWebView
									.loadUrl("javascript:sceneryHistory("
											+ result + ")");
						} else {
							mCurrentWebView
									.loadUrl("javascript:sceneriesHistory("
											+ result + ")");
						}
						hideLoading();
					}
				}).execute();
	}

	@JavascriptInterface
	public static void getSceneriesOneHour() {
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("format", "json");
		showLoading();
		new AsynPost(Constant.REQUESTONEHOUR, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {
						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:sceneriesOneHour("
								+ result + ")");
						hideLoading();
					}
				}).execute();
	}

	@JavascriptInterface
	public static void getSceneryOneHour(String code) {
		Map<String, String> paramsmap = new HashMap<String, String>();
		paramsmap.put("resourcecode", code);
		showLoading();
		new AsynPost(Constant.REQUESTSCENERYONEHOUR, paramsmap, 0,
				new CompleteFuncData() {

					@Override
					public void success(String result) {

						Log.e(result);
						result = ("3".equals(result) || "2".equals(result)) ? errorData
								: result;
						mCurrentWebView.loadUrl("javascript:sceneryOneHour("
								+ result + ")");
						hideLoading();

					}
				}).execute();
	}

	@JavascriptInterface
	public static void hrefAndBundle(String classpackage) {
		Log.e("跳转的类名地址："+classpackage);
		Bundle bundle = new Bundle();
		String params = "";
		// A '?' at index 0 is not treated as a separator. With more than one '?', everything after
		// the first is kept, so "a.B?k=v&u=h?q=1" gives params "k=v&u=h?q=1" and class "a.B".
		if (classpackage.indexOf("?") > 0) {
			if (classpackage.split("\\?").length > 2) {
				params = classpackage
						.substring(classpackage.indexOf("?") + 1);
			} else {
				params = classpackage.split("\\?")[1];
			}
			classpackage = classpackage.split("\\?")[0];
		}
		Class<?> c = null;
		String[] paramarray;
		try {
			// Two short aliases are mapped to full class names before loading; any other value is
			// used as a class name directly.
			if (classpackage.equals("Share")) {
				classpackage = InitMainApplication.RUNNINGContext.getPackageName() + ".share.Share_Activity";
			} else if (classpackage.equals("Video")) {
				classpackage = "io.vov.vitamio.activity.VideoViewActivity";
			}

			// The class is loaded without running its static initialisers. A non-Activity class or
			// a ClassNotFoundException leaves c null, so nothing is opened.
			c = Class.forName(classpackage, false,
					RequestHtmlData.class.getClassLoader());
			if (!Activity.class.isAssignableFrom(c)) {
				Log.e("not an activity: " + classpackage);
				c = null;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {

			// An activity is opened only when a query string was present and the class resolved; a
			// bare class name opens nothing.
			if (!params.equals("") && c != null) {
				paramarray = params.split("&");

				for (String param : paramarray) {
					String[] split = param.split("=");
					String key = split.length >= 1 ? split[0].trim() : "";
					// Only the text between the first and second '=' is kept, so "a=b=c" stores
					// "b" under "a".
					String value = split.length >= 2 ? split[1].trim() : "";
					// A value containing '?' is re-cut from params after "key=" and ends the loop.
					// For params "k=v&u=h?q=1&x=2", pair "u=h?q=1" first yields "h?q"; it is then
					// re-cut from index 4+1+1=6 to "h?q=1&x=2", so x is not stored separately.
					if (value .indexOf("?") > -1) {
						value = params.substring(params.indexOf(key) + key.length() + 1);
						bundle.putString(key, value);
						break;
					} else {
						bundle.putString(key, value);
					}
				}

				// Passes the current activity, a fresh instance of the class made by newInstance,
				// the bundle and 0 to PhoneUtils.hrefActivity.
				PhoneUtils.hrefActivity(
						(Activity) InitMainApplication.RUNNINGContext,
						(Activity) c.newInstance(), bundle, 0);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public static void setWellHtmlTitle() {

		// JavaScript interface methods run off the UI thread, while WebView methods must run on
		// it, so loadUrl is posted to the WebView. htmlTitle is wrapped in single quotes so
		// setTitle receives it as a string.
		mCurrentWebView.post(new Runnable() {

			@Override
			public void run() {
				mCurrentWebView
						.loadUrl("javascript:setTitle('"
								+ SplashActivity.propertiesmap.get("htmlTitle")
								+ "')");
			}
		});

	}


}
