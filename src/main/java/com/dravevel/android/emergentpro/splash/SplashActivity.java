/*
 * Runs the startup screen: it loads the app's main properties, sets up the image loader's disk
 * cache, shows a local HTML page in a WebView and then decides whether the user may enter. The
 * checkLogin property picks the path: "1" logs in with a device identifier and, depending on the
 * server's result code, continues, asks for a phone number or closes; "2" continues without login;
 * any other value closes. Continuing means skipPage, which starts preload requests and opens the
 * tabbed main screen after three seconds.
 */
package com.dravevel.android.emergentpro.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.daqsoft.emergent.R;
import com.dravevel.android.emergentpro.TabMainActivity;
import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.GetUnique;
import com.dravevel.android.emergentpro.common.RequestData;
import com.dravevel.android.emergentpro.common.RequestHtmlData;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import z.com.basic.Log;
import z.com.basic.PageHelper;
import z.com.basic.ShowToast;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.Thread.YCompleteFuncData;
import z.ui.extend.ShowDialog;

public class SplashActivity extends Activity {

    //自定义的数据
    public static HashMap<String, String> propertiesmap = new HashMap<>();

    /**
     * Device identifier from GetUnique, kept so usePhoneLogin can send it along with the phone
     * number.
     */
    private String strMacAddress = "";
    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        propertiesmap = Common.readMainProperties(SplashActivity.this);

        //配置读取失败则提示并关闭
        if (!HelpUtils.isnotNull(propertiesmap)) {
            ShowToast.showText("数据初始化失败，请稍后重试");
            finish();
            return;
        }

        // Images are cached on disk under DaQi/Img with no size limit; ImageLoader must be
        // initialised like this before any screen asks it for an image.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "DaQi/Img");

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SplashActivity.this)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);

        InitMainApplication.RUNNINGContext = this;

        //初始化启动页网页
        doInit();

        // Only the exact strings "1" and "2" are accepted; a missing key gives null, which falls
        // to the final else and closes the screen.
        if ("1".equals(propertiesmap.get("checkLogin"))) {

            strMacAddress = GetUnique.GetUnique(SplashActivity.this);
            Log.e(strMacAddress);

            if (HelpUtils.isnotNull(strMacAddress)) {

                // The reply is JSON whose integer "result" field picks the next step: each branch
                // either continues to skipPage, moves to phone login, or shows a message and
                // closes.
                RequestData.loginInMac(SplashActivity.this, strMacAddress, new RequestData.RequestInterface() {
                    @Override
                    public void returnData(String data) {
                        try {
                            JSONObject obj = new JSONObject(data);

                            if (obj.getInt("result") == 1) {
                                //1 可以访问
                                skipPage();
                            } else if (obj.getInt("result") == 99) {
                                //99 利用手机号登陆
                                usePhoneLogin();
                            } else if (obj.getInt("result") == 2 || obj.getInt("result") == 0) {
                                //2 待审核，0 未启用
                                ShowToast.showText(obj.getInt("result") == 2 ? "审核中，请等待审核后再登录" : "您的账号暂未启用");
                                finish();
                            } else {
                                ShowToast.showText("未知状态！");
                                finish();
                            }

                        } catch (Exception e) {
                            // A reply that is not JSON or has no integer "result" field lands here
                            // and falls back to phone login instead of closing.
                            usePhoneLogin();
                        }
                    }

                    // Not called: loginInMac itself shows a failed request and closes the screen.
                    @Override
                    public void returnFailer(int num) {

                    }
                });
            }
        } else if ("2".equals(propertiesmap.get("checkLogin"))) {
            //不需要登录
            skipPage();
        } else {
            ShowToast.showText("数据初始化失败，请稍后重试");
            finish();
        }
    }

    /**
     * Asks the user for a phone number and sends it with the device identifier from onCreate. Only
     * the length is checked: exactly 11 characters, so a 10-digit entry shows a warning and
     * nothing is sent. The reply must be the literal text "true" to continue; any other text, a
     * failed request or cancelling the dialog closes the screen.
     */
    private void usePhoneLogin() {
        ShowDialog.showEditDialog("操作提示", "请输入您的手机号进行验证", "11位正确有效的手机号", "", "", false, new YCompleteFuncData() {
            @Override
            public void success(String value) {
                if (value.length() != 11) {
                    ShowToast.showText("请输入11位正确有效的手机号码！");
                } else {
                    RequestData.loginInPhoneAndMac(strMacAddress, value, new RequestData.RequestInterface() {
                        @Override
                        public void returnData(String data) {
                            Log.e(data);
                            if (data.equals("true")) {
                                skipPage();
                            } else {
                                ShowToast.showText("审核中，请等待审核后再登");
                                finish();
                            }
                        }

                        @Override
                        public void returnFailer(int num) {
                            ShowToast.showText("数据提交失败，请稍后再试！");
                            finish();
                        }
                    });

                }
            }

            @Override
            public void cancle() {
                ShowToast.showText("你已经取消");
                finish();
            }
        });
    }

    /**
     * Loads the bundled asset page well.html and exposes a RequestHtmlData object to its
     * JavaScript under the name htmlData.
     */
    private void doInit() {
        wvContent = (WebView) findViewById(R.id.wv_splash);

        wvContent.loadUrl("file:///android_asset/web/well.html");
        wvContent.requestFocus();
        wvContent.addJavascriptInterface(new RequestHtmlData(), "htmlData");
        RequestHtmlData.mCurrentWebView = wvContent;
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.requestFocusFromTouch();
    }

    /**
     * Starts the preload requests without waiting for them, then opens TabMainActivity after a
     * fixed 3000 ms delay whatever their progress. The callbacks passed are null, so nothing here
     * reacts to their replies; category types 1 to 5 take one call each.
     */
    protected void skipPage() {
        //得到首页数据
        RequestData.getIndexInfo(null, Constant.INDEXINFOURL);
        //获得视频城市数据List
        RequestData.getVedioCity(null);
        //获取城市
        RequestData.getCitys(SplashActivity.this, null);
        //获取各分类类型
        RequestData.getTypes(SplashActivity.this, 1, null);
        RequestData.getTypes(SplashActivity.this, 2, null);
        RequestData.getTypes(SplashActivity.this, 3, null);
        RequestData.getTypes(SplashActivity.this, 4, null);
        RequestData.getTypes(SplashActivity.this, 5, null);
        //获取所有景区
        RequestData.getAllScenic(SplashActivity.this);

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the user left the splash screen (back) before the delay ended
                if (isFinishing()) {
                    return;
                }
                // finish takes the splash screen off the back stack, so Back from the main screen
                // does not return here.
                PageHelper.startActivity(SplashActivity.this, new TabMainActivity());
                finish();
            }
        }, 3000);
    }
}
