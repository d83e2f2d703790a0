package com.autonavi.dvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 活动页用的webview：页面在本视图内打开，页面标题通过 {@link WebPageLoadListenrer} 交给宿主。
 */
public class CustomerWebView extends MyWebView {

    public interface WebPageLoadListenrer {
        void getTitleContent(String title);
    }

    private WebPageLoadListenrer mWebPageLoadListenrer;

    public CustomerWebView(Context context) {
        super(context);
        init();
    }

    public CustomerWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mWebPageLoadListenrer != null) {
                    mWebPageLoadListenrer.getTitleContent(title);
                }
            }
        });
    }

    public void setmWebPageLoadListenrer(WebPageLoadListenrer listener) {
        mWebPageLoadListenrer = listener;
    }
}
