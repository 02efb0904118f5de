/*
 * Activity that shows an offer page. It reads the OfferInfo from the "offerad" extra, lays out a
 * centred loading row (spinner and text) beside a hidden WebView, loads the offer URL, and routes
 * WebView downloads to DownloadStartListener, which drives the logging, installing and point-award
 * chain. The back key walks back through the WebView's history before leaving the activity, and
 * each resume reloads the offer URL.
 */
package com.ixlera.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SoloiView extends Activity {
    private Context context = null;

    public ProgressBar progressBar = null;
    public WebView webView = null;
    public LinearLayout loadingLayout = null;
    public TextView loadingText = null;

    private OfferInfo offerAd = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is called last in this
        // method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Every launch must supply offerad. OpenOfferListener puts it in directly, and the
        // install-failed notification copies it from this activity's own intent. Missing extras
        // make getExtras return null and onCreate fail.
        this.offerAd = (OfferInfo) bundle.getSerializable("offerad");

        LinearLayout.LayoutParams mainLayLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(mainLayLp);
        mainLayout.setBackgroundColor(Color.WHITE);

        this.loadingLayout = new LinearLayout(this);
        this.loadingLayout.setLayoutParams(lp);
        this.loadingLayout.setGravity(Gravity.CENTER);

        this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.loadingText = new TextView(this);
        this.loadingText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.loadingText.setText(" 加载中...");

        this.loadingLayout.addView(this.progressBar);
        this.loadingLayout.addView(this.loadingText);

        mainLayout.addView(this.loadingLayout);

        this.webView = new WebView(this.context);
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.webView.setWebViewClient(new AdWebViewClient(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        Api api = new Api(this);
        // The JavaScript object "offer" is exposed only on API 17 and above, where a page can call
        // only @JavascriptInterface methods. Below that level the page gets no bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.webView.addJavascriptInterface(api, "offer");
        }
        this.webView.loadUrl(this.offerAd.getUrl());
        // The WebView starts GONE, so the loading row fills the screen until the view is made
        // visible.
        this.webView.setVisibility(View.GONE);

        // Each activity gets its own listener, so its InstallReceiver is registered against this
        // activity's context.
        DownloadStartListener dsListener = new DownloadStartListener();
        dsListener.setContext(this);
        this.webView.setDownloadListener(dsListener);

        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, before going to the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mainLayout.addView(this.webView);
        setContentView(mainLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any exception from canGoBack leaves it false, so the key falls through to default
        // handling.
        boolean canGoBack = false;
        try {
            canGoBack = this.webView.canGoBack();
        } catch (Exception e) {
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so returning from the
        // installer or another app reloads the offer page.
        this.webView.loadUrl(this.offerAd.getUrl());
    }
}
