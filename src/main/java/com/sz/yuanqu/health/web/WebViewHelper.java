/*
 * Holds the context, WebView and related views that MessageHandler acts on, and does the UI work
 * for each fixed code. Only context and the WebView have setters here. toastDuration, layout and
 * dialog are only read, and toastDuration defaults to 0, which is Toast.LENGTH_SHORT.
 */
package com.sz.yuanqu.health.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

public class WebViewHelper {

    private Context context;
    private WebView webView;
    private int toastDuration;
    private FrameLayout layout;
    private Dialog dialog;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public void showToast(Context context, CharSequence msg, int duration) {
        // msg must be non-null, because toString is called on it.
        Toast.makeText(context, msg.toString(), duration).show();
    }

    public void reload(WebView web) {
        web.reload();
    }

    public void showFallback(WebView web, FrameLayout layout) {
        // Shows layout and sets the WebView to GONE, so both arguments must be non-null.
        layout.setVisibility(View.VISIBLE);
        web.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    public void loadContent(WebView web, String content) {
        // For example, "javascript:f()" on KitKat or later is evaluated with no result callback.
        // Any other string, and any script on older versions, goes to loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && content != null && content.startsWith("javascript")) {
            web.evaluateJavascript(content, null);
        } else {
            web.loadUrl(content);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public int getToastDuration() {
        return toastDuration;
    }

    public FrameLayout getLayout() {
        return layout;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
