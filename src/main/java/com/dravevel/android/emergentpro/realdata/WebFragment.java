/*
 * Fragment that shows the local page named by its "url" argument in a JavaScript-enabled WebView.
 * A RequestHtmlData object is exposed to the page as htmlData. RequestHtmlData keeps a single
 * static target WebView, so this fragment loads its page, and claims that target, only while it is
 * the visible tab. That happens when the view is created while already visible and whenever the
 * tab becomes visible. On resume the target is reclaimed without reloading. Links in the page
 * never navigate this WebView itself.
 */
package com.dravevel.android.emergentpro.realdata;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevel.android.emergentpro.common.Common;
import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestHtmlData;

/**
 * 功能：实时数据中的网页标签，加载参数url的本地页面，页面通过htmlData取数据
 */
public class WebFragment extends Fragment {
    protected WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new RequestHtmlData(), "htmlData");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面中的链接用新的网页打开，本地页面以外的链接交给系统打开，不带本地接口
                if (url.startsWith(Constant.HTMLREQUESTURL)) {
                    Common.href2WebPage(getActivity(), url, "", true);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true keeps this WebView on its current page for every link, whichever
                // way the link is opened.
                return true;
            }
        });
        if (getUserVisibleHint()) {
            showPage();
        }
        return mWebView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView has built the WebView. In that case
        // onCreateView loads the page itself once it sees the hint.
        if (isVisibleToUser && mWebView != null) {
            showPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从其他页面返回时，回调仍交给当前可见的标签
        if (getUserVisibleHint() && mWebView != null) {
            RequestHtmlData.mCurrentWebView = mWebView;
        }
    }

    /**
     * 回调只送到一个WebView，所以标签可见时才加载（或重新加载）页面取数据
     */
    private void showPage() {
        RequestHtmlData.mCurrentWebView = mWebView;
        mWebView.loadUrl(getArguments().getString("url"));
    }
}
