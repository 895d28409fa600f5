/*
 * Stand-in for the Baidu mobile statistics SDK: nothing is collected or sent, so its calls do
 * nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;

public class StatService {

	public static void bindJSInterface(Context context, WebView webView) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Baidu's SDK times page visits with onResume and onPause; this stub records nothing.
	 */
	public static void onResume(Context context) {
	}
}
