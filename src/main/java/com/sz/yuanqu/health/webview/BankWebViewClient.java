/*
 * Routes every navigation of the app's WebView and reports load results. shouldOverrideUrlLoading
 * sorts each URL by scheme or suffix. The two app-link patterns open an external app and set
 * BankApplication.offlineMode. Document links are first fetched over HTTP on a worker thread while
 * a spinner shows. APK links start UpdateApkService, and any other URL goes to e.a().a. Fetch
 * outcomes come back to mHandler, which toasts on failure, while getUrl reads the saved bank URL
 * from shared preferences and onPageFinished publishes the last loaded URL through
 * MainActivity.loadedUrl.
 */
package com.sz.yuanqu.health.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import c.a.a.a.e;

import com.sz.yuanqu.health.BankApplication;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.web.WebBridge;
import com.sz.yuanqu.health.util.HttpUtils;
import com.sz.yuanqu.health.util.LogUtil;
import com.sz.yuanqu.health.service.UpdateApkService;
import com.ynet.flame.okhttputils.callback.StringCallback;

import okhttp3.Call;

public class BankWebViewClient extends WebViewClient {
    private static final int REQUEST_RESULT_MSG = 4;
    private Activity context;
    private String tag = "BankWebViewClient";
    private WebBridge handlerHelper;
    private MsgClientJsImpl msgJs;
    private Message msg;
    /**
     * Codes posted to mHandler by the document fetch callbacks: success only logs, and failure
     * shows a toast.
     */
    private static final int REQUEST_SUCCESS = 2;
    private static final int REQUEST_FAILED = 3;
    private final String modoule = "999999";
    /**
     * Set by getUrl, so it stays null until the first app-link navigation.
     */
    SharedPreferences sharedPreferences = null;

    public BankWebViewClient(Activity context, WebBridge handlerHelper, MsgClientJsImpl msgJs) {
        this.context = context;
        this.handlerHelper = handlerHelper;
        this.msgJs = msgJs;
        LogUtil.log("shouldOverrideUrlLoading---->", "BankWebViewClient：=======================================================");
    }

    /**
     * Builds a spinner centred in the activity's root content frame and attaches it there. It
     * starts hidden so the caller decides when to show it, and a null drawable keeps the platform
     * default. Each call adds a new view, so each document link gets its own spinner.
     */
    private ProgressBar createProgressBar(Activity activity, Drawable drawable) {
        ProgressBar mProgressBar = null;
        FrameLayout content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(activity);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setLayoutParams(layoutParams);
        if (drawable != null)
            mProgressBar.setIndeterminateDrawable(drawable);
        content.addView(mProgressBar);
        return mProgressBar;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.e(tag, "onLoadResource, url=" + url);
        super.onLoadResource(view, url);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.e(tag, "onPageFinished, url=" + url);
        // Turns automatic image loading back on if it was left off, so images appear once any page
        // has finished.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        view.requestFocus();
        MainActivity.loadedUrl = url;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e(tag, "onPageStarted, url=" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String data = null;
        // Maps the error code to a user-facing message. For example, ERROR_TIMEOUT becomes the
        // network-timeout text, and any code not listed, such as ERROR_FILE_NOT_FOUND, falls to
        // the unknown-error text.
        switch (errorCode) {
            case ERROR_HOST_LOOKUP:
                data = "服务器绑定或代理失败!";
                break;
            case ERROR_AUTHENTICATION:
                data = "用户认证失败!";
                break;
            case ERROR_PROXY_AUTHENTICATION:
                data = "用户代理验证失败!";
                break;
            case ERROR_CONNECT:
                data = "连接服务器失败!";
                break;
            case ERROR_TIMEOUT:
                data = "网络连接超时!";
                break;
            case ERROR_BAD_URL:
                data = "URL 格式错误!";
                break;
            default:
                data = "未知错误!";
                break;
        }
        // With history, the failed page is skipped by going back and the message is never shown.
        // Only when there is nothing to go back to is the message rendered as an inline HTML page
        // based at about:blank.
        if (view.canGoBack()) {
            view.goBack();
        } else {
            view.loadDataWithBaseURL("about:blank",
                    "<html><head></head><body>" + data + "</body></html>",
                    "text/html", "utf-8", null);
        }
        LogUtil.log(tag + "onReceivedError", "onReceivedError");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler stops the load, so a page with a certificate error is not
        // displayed. Before that, a message with code 9 and the failure text is posted to that
        // same SslErrorHandler.
        msg = new Message();
        msg.what = 9;
        msg.obj = "页面加载失败！";
        handler.sendMessage(msg);
        handler.cancel();
        LogUtil.log(tag + "onReceivedSslError", "onReceivedSslError");
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.e(tag, "shouldOverrideUrlLoading, url=" + url);

        // Custom-scheme link: if no installed app can open it, a toast is posted through view.post
        // and nothing else happens. Otherwise the saved bank URL from getUrl is passed to e.a().a
        // with the WebView, and then the app is launched.
        if (url.contains("myapp://suzhoumbank")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
            String bankUrl = getUrl();
            e.a().a(view, bankUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            BankApplication.offlineMode = true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "应用程序未安装", Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
            String bankUrl = getUrl();
            view.loadUrl(bankUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            BankApplication.offlineMode = true;
        } else if (url.endsWith(".doc") || url.endsWith(".xls") || url.endsWith(".docx") || url.endsWith("xlsx") || url.endsWith(".pdf")) {
            // 先请求该地址，成功后再加载
            final ProgressBar progressBar = createProgressBar(context, null);
            // The spinner shows while HttpUtils.get fetches the URL on a new thread. On success
            // the URL goes to e.a().a on the UI thread. On failure mHandler receives
            // REQUEST_FAILED and shows the invalid-link toast. The method returns true at once,
            // before the fetch finishes.
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    HttpUtils.get(url, new StringCallback() {
                        @Override
                        public void onResponse(String response, int tag) {
                            Log.i("TAG", "shouldOverrideUrlLoading: 请求成功");
                            progressBar.setVisibility(View.GONE);
                            Message message = new Message();
                            message.what = REQUEST_SUCCESS;
                            mHandler.sendMessage(message);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    e.a().a(view, url);
                                    return;
                                }
                            });
                        }

                        @Override
                        public void onError(Call call, Exception e, int tag) {
                            Log.i("TAG", "shouldOverrideUrlLoading: 请求失败");
                            progressBar.setVisibility(View.GONE);
                            Message message = new Message();
                            message.what = REQUEST_FAILED;
                            mHandler.sendMessage(message);
                        }
                    });
                }
            }).start();
            return true;
        } else if (url.endsWith(".apk")) {
            // APK link: starts UpdateApkService with the link as downloadUrl, the app name as
            // appName and an empty downloadVersion.
            Intent intent = new Intent(context, UpdateApkService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appName", context.getString(R.string.app_name));
            intent.putExtra("downloadUrl", url);
            intent.putExtra("downloadVersion", "");
            context.startService(intent);
        } else {
            e.a().a(view, url);
            return true;
        }
        // Every branch returns true, so the WebView never loads a URL by itself; each URL is
        // launched elsewhere, fetched first, sent to the update service or passed to e.a().a.
        return true;
    }

    /**
     * Bound to the looper of the thread that constructs this client, so the fetch callbacks'
     * messages are handled on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_RESULT_MSG:
                    String type = (String) msg.obj;
                    if (type.equals("") || type == null) {
                        Log.i("TAG", "handleMessage: type 为空");
                    } else {
                        Log.i("TAG", "handleMessage: type 不为空");
                    }
                    break;
                case REQUEST_SUCCESS:
                    Log.i("TAG", "handleMessage: 请求地址有效");
                    break;
                case REQUEST_FAILED:
                    Toast.makeText(context, "下载地址无效或不存在", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Reads the URL stored under saveBankUrl in the private bankUrl preferences, or an empty
     * string when none was saved, and keeps the preferences object in the field.
     */
    private String getUrl() {
        sharedPreferences = context.getSharedPreferences("bankUrl", Activity.MODE_PRIVATE);
        String bankUrl = sharedPreferences.getString("saveBankUrl", "");
        Log.i("TAG", "getUrl: " + bankUrl);
        return bankUrl;
    }
}
