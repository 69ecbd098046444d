/*
 * Exposes native dialogs and a loading spinner to page scripts through methods the page calls by
 * name. Dialog work is moved to the UI thread with runOnUiThread, since script calls arrive on a
 * WebView background thread. addSystemAlert builds an alert from a JSON string whose button taps
 * can run more page script. showWaitPanel and hideWaitPanel open and close one shared
 * LoadingDialog through WebBridge callbacks, with the static isShow flag keeping the pair in step.
 */
package com.sz.yuanqu.health.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.web.WebBridge;
import com.sz.yuanqu.health.listener.ValueCallback;
import com.sz.yuanqu.health.util.LogUtil;
import com.sz.yuanqu.health.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 供网页 JS 调用的接口（提示框、加载进度对话框等）
 */
public class MsgClientJsImpl {
    private static final String TAG = "MsgClientJsImpl";
    private Activity act;
    /**
     * One builder is reused for every alert, so each call sets or clears both buttons rather than
     * keeping those of the previous alert.
     */
    private AlertDialog.Builder builder;
    private WebView webView;
    private WebBridge mHandlerHelper;
    /**
     * Static, so it is shared by all instances; it is true between a show and the next dismiss,
     * which makes repeated show or hide requests no-ops.
     */
    public static boolean isShow = false;

    public MsgClientJsImpl(WebView webView, Activity activity, WebBridge handlerHelper) {
        this.builder = new AlertDialog.Builder(activity);
        this.webView = webView;
        this.act = activity;
        this.mHandlerHelper = handlerHelper;
        // The field's null initializer runs before this constructor body, so this assignment is
        // the value that stays.
        waitDialog = new LoadingDialog(activity, R.style.dialog);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setIndeterminate(false);
        LogUtil.log(TAG, waitDialog.toString());
    }

    @JavascriptInterface
    public void addSystemAlert(final String json) {
        Log.e(TAG, "-------alertjsonstr-----:" + json);
        // 调用系统提示框
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // For example,
                    // {"msg":"Saved","ok_btn":true,"ok_text":"OK","ok_func":"reload()"} gives an
                    // OK button that runs javascript:reload(). Missing keys read as empty strings
                    // through optString.
                    final JSONObject object = new JSONObject(json);
                    builder.setMessage(object.optString("msg"));
                    builder.setTitle(object.optString("title"));
                    LogUtil.log("alertjsonstr", json);
                    // A positive button is added only when ok_btn is true and ok_text exists; in
                    // every other case it is cleared.
                    if (object.has("ok_btn")) {
                        if (object.optBoolean("ok_btn")) {
                            if (object.has("ok_text")) {
                                builder.setPositiveButton(object.optString("ok_text"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String func = object.optString("ok_func");
                                                // App.goToLogin() and an empty ok_func only let the
                                                // dialog close; any other value runs in the page as
                                                // a javascript: URL.
                                                if (func.equals("App.goToLogin()")) {
                                                    // 用户点击了登录按钮
                                                } else if (func.equals("")) {
                                                    // 没有js方法的确认按钮
                                                } else {
                                                    webView.loadUrl("javascript:" + func);
                                                }
                                            }
                                        });
                            } else {
                                builder.setPositiveButton(null, null);
                            }
                        } else {
                            builder.setPositiveButton(null, null);
                        }
                    } else {
                        builder.setPositiveButton(null, null);
                    }
                    if (object.has("cancel_text")) {
                        builder.setNegativeButton(object.optString("cancel_text"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without a cancel_func key the dialog is dismissed
                                        // explicitly; with an empty one nothing runs.
                                        if (object.has("cancel_func")) {
                                            String func = object.optString("cancel_func");
                                            if (func.equals("")) {
                                                // 没有js方法的取消按钮
                                            } else {
                                                webView.loadUrl("javascript:" + func);
                                                LogUtil.log("func", func);
                                            }
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        builder.setNegativeButton(null, null);
                    }
                    // Showing is skipped while the activity is finishing, since the dialog needs a
                    // live window. Malformed JSON lands in the catch and shows nothing.
                    if (!act.isFinishing()) {
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    Log.d("TAG", "the message tools build json info error!", e);
                }
            }
        });
    }

    @JavascriptInterface
    public void cleanLoginStatus() {
        try {
            // Finishes the hosting activity; any exception is only printed, so the page's call
            // never fails.
            act.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getClass(Object object) {
        return null;
    }

    @JavascriptInterface
    public void hideWaitPanel(final String time) {
        LogUtil.log("mHandlerHelper", "hideWaitPanel");
        // Only the first call after launch can send the error page, and only when
        // MainActivity.showDialog is set, because isFirstOpen is cleared on every call.
        if (MainActivity.isFirstOpen && MainActivity.showDialog) {
            mHandlerHelper.sendErrorPage();
        }
        MainActivity.isFirstOpen = false;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The panel closes after the given delay, without holding up the UI thread.
                long delay = 0;
                try {
                    // time is a decimal string: "1500" gives a delay of 1500, while null, empty or
                    // non-numeric text gives 0.
                    if (time != null && !time.equals("")) {
                        delay = Integer.parseInt(time);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mHandlerHelper.sendDelayedMessage(delay, null, new ValueCallback() {

                    @Override
                    public void onResult(int resultType, Object result) {
                        // The flag keeps overlapping hide calls from dismissing twice.
                        if (isShow) {
                            waitDialog.dismiss();
                            isShow = false;
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void openKeyboard(String jsonStr) {
    }

    @JavascriptInterface
    public void openWaitPanel() {
    }


//    创建等待对话框
    private LoadingDialog waitDialog = null;

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showWaitPanel(String msg) {
        LogUtil.log("showWaitPane2", "showWaitPanel");
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mHandlerHelper.sendMessage(null, new ValueCallback() {

                    @Override
                    public void onResult(int resultType, Object result) {
                        // The flag keeps repeated show calls from opening the dialog again while
                        // it is already up.
                        if (!isShow) {
                            waitDialog.show();
                            isShow = true;
                        }

                    }
                });

            }
        });
    }
}
