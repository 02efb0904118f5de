package com.ixlera.libs;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后隐藏加载提示，显示页面
 */
final class AdWebViewClient extends WebViewClient {
    private SoloiView view;

    AdWebViewClient(SoloiView view) {
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.view.loadingLayout.setVisibility(View.GONE);
        this.view.webView.setVisibility(View.VISIBLE);
    }
}
