/*
 * Loads a page by name from the web folder of the app's assets into a WebView.
 */
package z.com.jsfun;

import android.webkit.WebView;

/**
 * 加载本地网页
 */
public class JsMain {

    /** 加载 assets/web/ 下的页面 */
    public static void loadPage(WebView wv, String page) {
        wv.loadUrl("file:///android_asset/web/" + page);
    }
}
