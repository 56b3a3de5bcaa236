/*
 * Shows one web page in a WebView, with the page address and title handed in through the Intent
 * built by start. onCreate turns on hardware acceleration for the window, binds the views, applies
 * the settings, attaches both clients and only then loads the page, so the clients already see the
 * first load. The Chrome client drives the progress bar, hiding it at 100 and showing it again
 * when a later load reports less.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribedex.superline.android.R;

public class MyWebViewActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progressbar)
    ProgressBar progressbar;

    private String pageUrl = "";
    private String pageTitle = "";

    /**
     * Hides the bar once progress reaches 100 and shows it again if a new load starts afterwards,
     * so the bar is back during any later navigation.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressbar.getVisibility()) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
        }
    };

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The default handler cancels the load on a certificate error, so such a page does not
            // open.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each followed link inside this same WebView rather than passing it to another
            // app.
            view.loadUrl(url);
            return false;
        }
    };

    /**
     * The two extra keys written here must match the ones read in loadInitialPage.
     */
    public static void start(Activity activity, String pageUrl, String title) {
        Intent i = new Intent(activity, MyWebViewActivity.class);
        i.putExtra("param_web_url", pageUrl);
        i.putExtra("param_web_title", title);
        activity.startActivity(i);
    }

    private void initView() {
        // Wide viewport together with overview mode lets a page scale to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);//开启JavaScript支持
        // Mixed-content mode exists only from Lollipop on; the compatibility setting lets an https
        // page load some http resources.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initListener() {
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    private void loadInitialPage() {
        pageTitle = getIntent().getStringExtra("param_web_title");
        pageUrl = getIntent().getStringExtra("param_web_url");
        webView.loadUrl(pageUrl);
        initTitleBar(pageTitle, "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Binding must come before initView, which reads webView's settings.
        ButterKnife.bind(this);
        initView();
        initListener();
        loadInitialPage();
    }

}
