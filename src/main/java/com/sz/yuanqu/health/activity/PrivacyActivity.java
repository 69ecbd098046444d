/*
 * Shows the page named by the url extra in a com.tencent.smtt WebView, below a white strip sized
 * to the status bar. onCreate lays out the strip and wires the back arrow to finish. It then
 * applies configureWebView and only after that loads the URL, so the settings hold for the first
 * load. onDestroy destroys the WebView.
 */
package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.AppSettings;
import com.sz.yuanqu.health.util.ScreenUtil;
import com.sz.yuanqu.health.util.StatusBarUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PrivacyActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarUtil.setStatusBarColor(PrivacyActivity.this, getResources().getColor(R.color.transparent));
        StatusBarUtil.setStatusBarLightMode(getWindow(), true);
        // The v_status_bar view takes the measured status-bar height so the content starts below
        // the transparent, light-mode status bar.
        int height_status_bar = ScreenUtil.getStatusBarHeight(PrivacyActivity.this);
        View status_bar = findViewById(R.id.v_status_bar);
        ViewGroup.LayoutParams layoutParams = status_bar.getLayoutParams();
        layoutParams.height = height_status_bar;
        status_bar.setLayoutParams(layoutParams);
        status_bar.setBackgroundColor(Color.parseColor("#ffffff"));
        status_bar.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.webview);
        //设置不用系统浏览器打开,直接显示在当前Webview
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        final ImageView titleLeft = findViewById(R.id.iv_title_left);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configureWebView();
        webView.loadUrl(url);
    }


    private void configureWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Turns off file access, and access from file URLs to other files or origins.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setBackgroundColor(getApplication().getResources().getColor(R.color.white));
        webView.getSettings().setBuiltInZoomControls(true);//设置缩放
        webView.getSettings().setUseWebViewBackgroundForOverscrollBackground(true); //设置背景色透明
        // From Lollipop on, http resources are allowed inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents follows AppSettings.isDebug.
            WebView.setWebContentsDebuggingEnabled(AppSettings.isDebug);
        }

        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); //设置为不能自动弹出窗口
        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置编码
        webView.getSettings().setLoadsImagesAutomatically(true);// 支持自动加载图片
        // 8 * 1024 * 1024 = 8388608 bytes, which is 8 MiB.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024L);//设置缓存大小
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setDomStorageEnabled(true); //开启DOM缓存
        // getDir creates the private database directory when it is missing, and its path is given
        // to the WebView for database storage.
        String databaseDir = getApplication().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabaseEnabled(true); //开启本地的LocalStorage
        webView.getSettings().setDatabasePath(databaseDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }


}
