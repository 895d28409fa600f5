package z.com.jsfun;

import android.webkit.WebChromeClient;

/**
 * 网页的 WebChromeClient，页面按需重写
 */
public class MWebChromeClient extends WebChromeClient {
}
