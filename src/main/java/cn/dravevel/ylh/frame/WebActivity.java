/*
 * Shows one web page in a WebView under a title bar that is configured from Intent extras, with
 * pull-to-refresh, a back-to-top button and an error panel. onCreate runs prepareData to read the
 * extras, then doInit to build the title bar and call setWebInfo, which sets up the WebView, adds
 * the JavaScript bridges and loads the URL through checkNetState. A page link that starts with
 * Constant.HTMLREQUESTURL opens a new instance of this activity, with extras parsed from the link
 * by initBundle; any other link is handed to the system. Each new instance writes a static close
 * list, and onResume runs closePage, so an earlier page whose tag is on that list finishes itself.
 * The flag isErrorPage is shared by checkNetState, the WebViewClient and the progress callback,
 * and it decides whether the error panel stays visible.
 */
package cn.dravevel.ylh.frame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dravevel.ylh.broad.BroadInterface;
import cn.dravevel.ylh.broad.DravevelBroad;
import cn.dravevel.ylh.broad.NetBroad;
import cn.dravevel.ylh.broad.SendBroad;

import com.baidu.mobstat.StatService;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestHtmlData;

import z.com.basic.BitmapHelper;
import z.com.basic.Log;
import z.com.basic.ShowCountdownDialog;
import z.com.basic.zPhoneBaseInfo;
import z.com.dravevel.sample.zskuangjia.R;
import z.com.jsfun.FunJavaScript;
import z.com.jsfun.FunJavaScriptfunction;
import z.com.jsfun.MWebChromeClient;
import z.com.systemutils.BaseActivity;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PhoneUtils;
import z.com.systemutils.SysUtils;
import z.ui.extend.AlwaysMarqueeTextView;
import z.ui.extend.CustomSwipeToRefresh;

/**
 * BroadInterface requires closePage and doSearch, and the DravevelBroad built in doInit is handed
 * this instance.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener, BroadInterface {

    protected WebView mWebView;

    /**
     * Read only in doInit; when true, the network-state button is registered with NetBroad.
     */
    private boolean isCheckNetState = false;// 是否要监测网络状态的显示
    private boolean isShowBack = true;
    private boolean isShowToTop = false;
    /**
     * prepareData overwrites this default, so it ends up false unless the isRefresh extra is
     * exactly "true".
     */
    private boolean isRefresh = true;
    // 网址的参数信息
    private static final String PARAMS_TITLE = "title";
    /**
     * Each key is used twice: as an Intent extra name read in prepareData, and as a
     * query-parameter name matched in initBundle.
     */
    private static final String PARAMS_TEXTCOLOR = "textColor";
    private static final String PARAMS_BGCOLOR = "backgroundColor";
    private static final String PARAMS_HTMLURL = "htmlUrl";
    private static final String PARAMS_TAG = "tag";
    private static final String PARAMS_CLOSEOTHERS = "closeOthers";
    private static final String PARAMS_ISSHOWTOTOP = "isShowToTop";
    private static final String PARAMS_ISREFRESH = "isRefresh";
    private static final String PARAMS_ICONRIGHT = "iconRight";
    private static final String PARAMS_ICONLEFT = "iconLeft";
    private static final String PARAMS_MENUTEXT = "menuText";

    private String strTitle = "";
    private String strTag = "";
    private String strUrl = "";

    /**
     * These are static, so every open instance sees the values of the most recently created one,
     * and closePage compares the close list with its own strTag.
     */
    public static String strCloseOthers = "";
    public static String strTopMenuIconRight = "";
    public static String strTopMenuText = "";
    public static String strTopMenuIconLeft = "";

    private Button btnNetworkState;// 网络状态的监测
    private Button btnBack;
    private Button btnTopMenuRight;
    private Button btnTopMenuLeft;
    private AlwaysMarqueeTextView tvTitle;
    private Button btnMenuText;

    /**
     * Both hold resource ids, not colour values; doInit turns them into colours with getColor.
     */
    private int textColorId;
    private int bgColorId;

    private ImageButton mToTop;

    private RelativeLayout rl_ui_title;

    private CustomSwipeToRefresh mRefreshView;

    // 如果出现页面未找到或其他错误，则显示该
    private LinearLayout mllError;
    /**
     * Set by a failed network check or a load error, and cleared by a refresh or by an in-app
     * link; it is read when progress reaches 100 and in onPageFinished.
     */
    private boolean isErrorPage = false;// 判断页面加载的时候是否出错

    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Holds the callback from the latest openFileChooser until onActivityResult hands it a Uri or
     * null.
     */
    private ValueCallback mUploadMessage;

    private DravevelBroad broad = null;

    /**
     * prepareData must run before doInit, because doInit reads the fields that prepareData fills
     * in.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity_web);
        prepareData();
        doInit();
        InitMainApplication.allACTIVITY.add(this);
        InitMainApplication.RUNNINGContext = this;
    }

    /**
     * @Description:准备网络的数据
     */
    private void prepareData() {
        Intent i = getIntent();
        // If any step throws, the assignments after it are skipped and those fields keep their
        // declared defaults.
        try {
            // When the extra is missing, the defaults are R.color.white for the text and
            // R.drawable.main for the background.
            this.textColorId = i.getIntExtra(PARAMS_TEXTCOLOR, R.color.white);
            this.bgColorId = i.getIntExtra(PARAMS_BGCOLOR, R.drawable.main);
            this.strTitle = i.getStringExtra(PARAMS_TITLE);
            this.strUrl = i.getStringExtra(PARAMS_HTMLURL);
            // When no tag extra is given, the tag becomes the result of
            // zPhoneBaseInfo.getUrlMethod on the URL with every "/" removed; closePage compares
            // tags as exact strings.
            this.strTag = HelpUtils.isnotNull(i.getStringExtra(PARAMS_TAG)) ? i.getStringExtra(PARAMS_TAG) : zPhoneBaseInfo.getUrlMethod(this.strUrl).replace("/", "");// 取得最后一个当做TAG使用

            // 以下四项为静态变量//
            this.strCloseOthers = i.getStringExtra(PARAMS_CLOSEOTHERS);
            // These statics are overwritten on each creation, and set to null when an extra is
            // absent, which clears the previous instance's values.
            this.strTopMenuIconRight = i.getStringExtra(PARAMS_ICONRIGHT);
            this.strTopMenuText = i.getStringExtra(PARAMS_MENUTEXT);
            this.strTopMenuIconLeft = i.getStringExtra(PARAMS_ICONLEFT);

            String isTop = i.getStringExtra(PARAMS_ISSHOWTOTOP);
            if (HelpUtils.isnotNull(isTop)) {
                // Only the exact string "true" turns the button on; for example "True" or "1"
                // gives false.
                this.isShowToTop = isTop.equals("true") ? true : false;
            } else {
                this.isShowToTop = false;
            }

            String isrefresh = i.getStringExtra(PARAMS_ISREFRESH);
            if (HelpUtils.isnotNull(isrefresh)) {
                this.isRefresh = isrefresh.equals("true") ? true : false;
            } else {
                this.isRefresh = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:初始化页面的一些东西
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void doInit() {
        // The receiver is kept in a field so that onDestroy can unregister it.
        broad = new DravevelBroad(this);
        NetBroad.initBroad(this, broad);

        btnNetworkState = (Button) findViewById(R.id.btn_ui_network_state);
        btnBack = (Button) findViewById(R.id.btn_ui_title_back);
        btnTopMenuRight = (Button) findViewById(R.id.btn_ui_title_menu_right);
        btnTopMenuLeft = (Button) findViewById(R.id.btn_ui_title_menu_left);
        tvTitle = (AlwaysMarqueeTextView) findViewById(R.id.tv_ui_title_text);
        btnMenuText = (Button) findViewById(R.id.btn_ui_title_menu_text);
        rl_ui_title = (RelativeLayout) findViewById(R.id.rl_ui_title);

        tvTitle.setTextColor(getResources().getColor(textColorId));
        rl_ui_title.setBackgroundColor(getResources().getColor(bgColorId));

        if (isCheckNetState) {// 判断是否要实时监测网络,如果有按钮的话
            if (btnNetworkState != null) NetBroad.registerNetReceiver(btnNetworkState);
        }
        btnBack.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(this);
        tvTitle.setText(HelpUtils.isnotNull(this.strTitle) ? this.strTitle : "");
        Log.e("标题为---》" + this.strTitle);
        if (HelpUtils.isnotNull(strTopMenuText)) {// 判断是否有文字
            btnMenuText.setText(strTopMenuText);
            btnMenuText.setVisibility(View.VISIBLE);
        } else {
            btnMenuText.setVisibility(View.GONE);
        }

        if (HelpUtils.isnotNull(strTopMenuIconRight)) {// 判断是否有右图标
            if (HelpUtils.isnotNull(strTopMenuIconRight)) {
                // The extra must be a decimal index from 0 to 4 into topMenus; anything else
                // throws NumberFormatException or ArrayIndexOutOfBoundsException, and nothing here
                // catches it. topMenus is an instance initializer, so it is filled before onCreate
                // runs.
                int menuIndex = Integer.parseInt(strTopMenuIconRight);
                BitmapHelper.setViewDrawable(this, topMenus[menuIndex], btnTopMenuRight, 101);
            }
            btnTopMenuRight.setVisibility(View.VISIBLE);
        } else {
            btnTopMenuRight.setVisibility(View.GONE);
        }

        if (HelpUtils.isnotNull(strTopMenuIconLeft)) {// 判断是否有左图标
            // With both icons set, each icon goes on its own button. With only a left icon, that
            // icon is drawn on the right button and the right button is shown.
            if (HelpUtils.isnotNull(strTopMenuIconLeft) && HelpUtils.isnotNull(strTopMenuIconRight)) {// 如果左右都有，则左按钮就要显示
                int menuIndex = Integer.parseInt(strTopMenuIconLeft);
                BitmapHelper.setViewDrawable(this, topMenus[menuIndex], btnTopMenuLeft, 101);
                btnTopMenuLeft.setVisibility(View.VISIBLE);
            } else if (HelpUtils.isnotNull(strTopMenuIconLeft) && !HelpUtils.isnotNull(strTopMenuIconRight)) {// 有左无右，设置左的显示在右
                int menuIndex = Integer.parseInt(strTopMenuIconLeft);
                BitmapHelper.setViewDrawable(this, topMenus[menuIndex], btnTopMenuRight, 101);
                btnTopMenuRight.setVisibility(View.VISIBLE);
            }
        } else {
            btnTopMenuLeft.setVisibility(View.GONE);
        }

        // All three title-bar buttons run the same javascript: URL in the current page.
        btnMenuText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.loadUrl("javascript:alert()");
            }
        });

        btnTopMenuRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.loadUrl("javascript:alert()");
            }
        });
        btnTopMenuLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.loadUrl("javascript:alert()");
            }
        });

        mRefreshView = (CustomSwipeToRefresh) findViewById(R.id.refresh_web_activity);
        // Pull-to-refresh is enabled only when the isRefresh extra said so.
        mRefreshView.setEnabled(isRefresh);
        mllError = (LinearLayout) findViewById(R.id.ll_web_activity_anim);
        mllError.setOnClickListener(this);
        this.mToTop = (ImageButton) findViewById(R.id.ib_web_activity_totop);
        mToTop.setOnClickListener(this);
        this.mWebView = (WebView) findViewById(R.id.wv_web_activity);
        // The WebView is also published globally, so code outside this activity can reach the
        // current page's view.
        InitMainApplication.NOWWebView = mWebView;

        mToTop.setVisibility(isShowToTop ? View.VISIBLE : View.GONE);

        // The loading dialog is shown before the first load starts; it is hidden when progress
        // reaches 100, in onPageFinished, on a load error, and on the offline branch of
        // checkNetState.
        ShowCountdownDialog.showDialogNoBg(this, "数据加载中，请稍后...", "数据加载出错，点击重试！", 25);
        setWebInfo();
        setRefreshView();
    }

    private void setRefreshView() {
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull runs checkNetState(2), which clears the caches and reloads the URL.
                checkNetState(2);
            }
        });
        mRefreshView.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The app cache is limited to 1024 * 1024 * 8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置缓存的位置,修改系统的path
        String cacheDirPath = SysUtils.getSDPath() + this.HTMLCACHEDIR;
        Log.e("cacheDirPath=" + cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
    }

    /**
     * The cache subdirectory that initWebView appends to the SD path.
     */
    private final String HTMLCACHEDIR = "/cache/";

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebInfo() {
        initWebView();
        /* 判断网络状态 */
        checkNetState(1);

        StatService.bindJSInterface(this, mWebView);
        mWebView.requestFocus();
        // These objects become the global JavaScript objects js, phone and htmlData in the page.
        mWebView.addJavascriptInterface(new FunJavaScript(), "js");
        mWebView.addJavascriptInterface(new FunJavaScriptfunction(), "phone");
        mWebView.addJavascriptInterface(new RequestHtmlData(), "htmlData");
        // This static points at the WebView of the page most recently created or resumed; onResume
        // sets it again when the user comes back to this page.
        RequestHtmlData.mCurrentWebView = mWebView;
        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The whole user-agent string is replaced with "mobile".
        mWebView.getSettings().setUserAgentString("mobile");

        CookieManager.getInstance().setAcceptCookie(true);

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setWebChromeClient(new MWebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's title is used only when no title extra was given. A title containing
                // one of the browser error phrases is replaced by the app name.
                if (!HelpUtils.isnotNull(strTitle)) {// 如果从回传中有设置标题，则不用显示javascript内容设置标题
                    tvTitle.setText(title.contains("找不到网页") || title.contains("无法访问") || title.contains("服务器") ? getString(R.string.app_name)
                            : title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update stops the refresh spinner. Below 100 the loading dialog is
                // shown again; at 100 the error panel follows isErrorPage and the dialog is
                // hidden.
                mRefreshView.setRefreshing(false);// 默认一加载就关闭
                if (newProgress == 100) {
                    if (isErrorPage) {// 如果页面加载出错
                        mllError.setVisibility(View.VISIBLE);
                    } else {
                        mllError.setVisibility(View.GONE);
                    }
                    ShowCountdownDialog.hideDialog();
                } else if (newProgress < 100) {
                    ShowCountdownDialog.showDialogNoBg(WebActivity.this, "数据加载中，请稍后...", "数据加载出错，点击重试！", 25);
                }
            }

            // 网页中input类型为file时选择图片
            public void openFileChooser(ValueCallback uploadMsg) {
                // These overloads have no @Override, because older WebView versions call them as
                // hidden methods of WebChromeClient. Each one saves the callback and opens a
                // system picker whose result comes back under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // 网页中input类型为file时选择任意文件
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This overload ignores acceptType and lets the user pick any MIME type.
                i.setType("*/*");
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // 网页中input类型为file时选择图片
            public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });
    }

    /**
     * @Description:检测网络状态，初次加载用1，刷新用2
     * @param intTP
     */
    private void checkNetState(int intTP) {
        if (!InitMainApplication.gethaveNet() && strUrl.contains("http://")) {
            ShowCountdownDialog.hideDialog();// 关闭数字框
            if (!HelpUtils.isnotNull(strTitle)) {
                tvTitle.setText(this.getResources().getString(R.string.app_name));
            }
            mllError.setVisibility(View.VISIBLE);
            isErrorPage = true;
            Log.e("网络错误");
        } else {
            // Mode 1 is the first load. Any other value is a refresh: it clears the cache, form
            // data and history, resets isErrorPage, shows the dialog and reloads strUrl.
            if (intTP == 1) {
                mWebView.loadUrl(strUrl);
            } else {
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.clearHistory();
                isErrorPage = false;
                ShowCountdownDialog.showDialog(this, "数据加载中，请稍后...", "数据加载出错，点击重试！", 25);
                mWebView.loadUrl(strUrl);// 加载
            }
            Log.e(strUrl);
        }
    }

    /**
     * Opens a new instance of this activity, passing the extras that initBundle parses from the
     * URL.
     */
    protected void href2Page(String url) {
        PhoneUtils.hrefActivity(this, new WebActivity(), initBundle(url), 0);
    }

    protected Bundle initBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS_HTMLURL, url);
        int webSplit = url.indexOf("/", url.indexOf("//") + 2);
        String content = url.substring(webSplit);
        bundle.putString(PARAMS_TAG, content.split("\\?")[0]);

        // With no "?", indexOf gives -1, so the whole content is split. A path with no "=" then
        // gives one-element pairs, which are skipped.
        String[] split = content.substring(content.indexOf("?") + 1).split("\\&");
        for (int i = 0, len = split.length; i < len; i++) {
            if (HelpUtils.isnotNull(split[i])) {
                // Values are not URL-decoded, and a value that contains "=" is cut at its first
                // "=". Unknown keys, and the textColor, backgroundColor and tag keys, are ignored
                // here.
                String[] keyValue = split[i].split("=");
                if (keyValue.length >= 2) {
                    if (keyValue[0].equals(PARAMS_ISSHOWTOTOP)) {

                        // Any value other than exactly "true" or "false" is stored as "false"; in
                        // the example, "isRefresh=yes" becomes "false".
                        if (keyValue[1].equals("true") || keyValue[1].equals("false")) {
                            bundle.putString(PARAMS_ISSHOWTOTOP, keyValue[1]);
                        } else {
                            bundle.putString(PARAMS_ISSHOWTOTOP, "false");
                        }
                    } else if (keyValue[0].equals(PARAMS_ISREFRESH)) {
                        if (keyValue[1].equals("true") || keyValue[1].equals("false")) {
                            bundle.putString(PARAMS_ISREFRESH, keyValue[1]);
                        } else {
                            bundle.putString(PARAMS_ISREFRESH, "false");
                        }
                    } else if (keyValue[0].equals(PARAMS_TITLE)) {
                        bundle.putString(PARAMS_TITLE, keyValue[1]);
                    } else if (keyValue[0].equals(PARAMS_MENUTEXT)) {
                        bundle.putString(PARAMS_MENUTEXT, keyValue[1]);
                    } else if (keyValue[0].equals(PARAMS_CLOSEOTHERS)) {
                        bundle.putString(PARAMS_CLOSEOTHERS, keyValue[1]);
                    } else if (keyValue[0].equals(PARAMS_ICONRIGHT)) {
                        bundle.putString(PARAMS_ICONRIGHT, keyValue[1]);
                    } else if (keyValue[0].equals(PARAMS_ICONLEFT)) {
                        bundle.putString(PARAMS_ICONLEFT, keyValue[1]);
                    }
                }
            }
        }
        return bundle;

    }

    class MyWebViewClient extends WebViewClient {
        /**
         * On a load error, the title falls back to the app name (unless a title extra was given),
         * the dialog is hidden and the error panel is shown. isErrorPage stays set, so the
         * progress and finish callbacks leave the panel visible.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 显示错误页面
            if (!HelpUtils.isnotNull(strTitle)) {
                tvTitle.setText(getResources().getString(R.string.app_name));
            }
            ShowCountdownDialog.hideDialog();
            mllError.setVisibility(View.VISIBLE);
            isErrorPage = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(url);
            // A link outside Constant.HTMLREQUESTURL goes to the system through ACTION_VIEW; if no
            // app can handle it, startActivity throws ActivityNotFoundException.
            if (!url.startsWith(Constant.HTMLREQUESTURL)) {// 本地页面以外的链接交给系统打开，不带本地接口
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Returning true in both branches keeps this WebView on its current page; an in-app
            // link opens in a new activity instead.
            isErrorPage = false;
            href2Page(url);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // The error panel is hidden only when the load finished without setting isErrorPage.
            mRefreshView.setRefreshing(false);
            ShowCountdownDialog.hideDialog();
            if (!isErrorPage) {// 如果没有错误页面，则隐藏错误
                mllError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 重写onKeyDown方法， 接受按键， 用于响应防返回健操作。
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key first steps back through the WebView's history; only at the first page does
        // it fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @Description:设置点击事件的处理
     * @param v
     */
    public void onClick(View v) {
        int intId = v.getId();
        // Tapping the error panel retries with a full refresh, as a pull does.
        if (intId == R.id.ll_web_activity_anim) {// 在出现错误的页面点击重加载
            checkNetState(2);
        } else if (intId == R.id.btn_ui_title_back) {// 返回按钮
            ShowCountdownDialog.hideDialog();
            // The title-bar back button behaves like the Back key, but closes the page with the
            // slide-out animation.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else if (intId == R.id.ib_web_activity_totop) {// 点击回到顶部的按钮事件
            // Scrolls the WebView's own content to the top-left corner.
            mWebView.scrollTo(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The teardown steps share one try block, so an exception skips the steps after it, but
        // super.onDestroy still runs.
        try {
            ShowCountdownDialog.hideDialog();
            // Sends the close-page broadcast, which other receivers may act on.
            SendBroad.sendClosePage(this);
            mWebView.destroy();
            if (broad != null) unregisterReceiver(broad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        // Points the shared RequestHtmlData WebView back at this page. It then runs closePage, so
        // returning to a page whose tag is on the latest close list finishes it.
        StatService.onResume(this);
        RequestHtmlData.mCurrentWebView = mWebView;
        try {
            closePage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Plays the slide-out animation and then calls the default Back handling.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onBackPressed();
    }

    // 关闭页面//
    @Override
    public void closePage() {
        // Example: with strCloseOthers "a,b" and strTag "b", the page finishes. Matching is exact
        // and case-sensitive, and a tag listed twice calls finish twice.
        if (HelpUtils.isnotNull(strCloseOthers)) {// 如果有关闭指定页面
            final String[] pages = strCloseOthers.split(",");
            for (int i = 0, len = pages.length; i < len; i++) {
                if (pages[i].equals(strTag)) {// 如果有相同的则开启关闭
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }
    }

    // 标题栏菜单按钮的图标//
    private int[] topMenus = new int[] { R.drawable.z_right_menu01, R.drawable.z_right_menu02, R.drawable.z_right_menu03, R.drawable.z_right_menu04,
            R.drawable.z_right_menu05 };

    /**
     * Required by BroadInterface; this activity does nothing with a search key.
     */
    @Override
    public void doSearch(String key) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A cancelled pick, or a result with no Intent, sends null so the page's file input is
            // released.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            Log.e(result + "");
            mUploadMessage.onReceiveValue(result);
            // Cleared after delivery, so a later result with no chooser pending is ignored by the
            // null check above.
            mUploadMessage = null;
        }
    }
}
