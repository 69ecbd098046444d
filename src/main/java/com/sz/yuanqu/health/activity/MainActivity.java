/*
 * Hosts the H5 home page in one WebView and serves the native calls it makes through the
 * BankWebViewListener methods. A call that needs a result stores the page's callback name in
 * callback, then starts a permission request, dialog or child activity. It answers through callJs
 * once onRequestPermissionsResult or onActivityResult fires. There is only one callback field, so
 * a newer request replaces a pending one. initAction may open gesture verification, and its result
 * decides whether the page stays, the activity closes, or the page goes to login.
 */
package com.sz.yuanqu.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.safekb.api.KbSettings;
import com.misarel.safekb.sec.SafeKBCrypter;
import com.sz.yuanqu.health.BankApplication;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.bean.KeyboardInfo;
import com.sz.yuanqu.health.bean.VersionCode;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.dialog.AppUpdateHelper;
import com.sz.yuanqu.health.dialog.MapChooserDialog;
import com.sz.yuanqu.health.dialog.PermissionDialogBuilder;
import com.sz.yuanqu.health.dialog.SixPwdKeyboardDialog;
import com.sz.yuanqu.health.dialog.TradeKeyboardDialog;
import com.sz.yuanqu.health.listener.BankWebViewListener;
import com.sz.yuanqu.health.popup.ActionPopupWindow;
import com.sz.yuanqu.health.util.Base64Util;
import com.sz.yuanqu.health.util.BitmapUtils;
import com.sz.yuanqu.health.util.FileUtils;
import com.sz.yuanqu.health.util.HttpUtils;
import com.sz.yuanqu.health.web.JsonUtils;
import com.sz.yuanqu.health.web.WebBridge;
import com.sz.yuanqu.health.webview.BankWebViewClient;
import com.sz.yuanqu.health.webview.FileDownloadListener;
import com.sz.yuanqu.health.webview.MsgClientJsImpl;
import com.sz.yuanqu.health.webview.MyWebChromeClient;
import com.sz.yuanqu.health.webview.SysJsImpl;
import com.talmelia.hospay.PayBuild;
import com.talmelia.hospay.WebActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ynet.flame.okhttputils.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 混合应用首页：加载H5首页，连接原生与H5的接口，并实现H5调用的原生功能
 */
public class MainActivity extends Baseactivity implements BankWebViewListener {

    /** 页面的WebView（扫码、视频页面回写结果） */
    public static WebView mainWebView;
    /** 最近加载完成的页面地址，未加载完成时为null */
    public static String loadedUrl;
    public static boolean isFirstOpen, showDialog;
    public static String deviceId = "";
    /**
     * Holds the most recently created instance; it is set in initUI.
     */
    public static MainActivity main;

    // 请求码，10为日期选择（SysJsImpl.openDatePicker）
    public static final int REQUEST_DATE = 10;
    /**
     * These codes also serve as permission request codes in askPermission, so onPermitted can
     * route by them. Video, camera, contact and scan (13, 14, 16 and 17) take that path.
     */
    public static final int REQUEST_GESTURE = 11;
    public static final int REQUEST_PAY = 12;
    public static final int REQUEST_VIDEO = 13;
    public static final int REQUEST_CAMERA = 14;
    public static final int REQUEST_PHOTO = 15;
    public static final int REQUEST_CONTACT = 16;
    public static final int REQUEST_SCAN = 17;

    /** 页面会话在PrefsManager中的键 */
    private static final String SESSION_KEY = "session";

    private WebView webView;
    private View titleBar;
    private TextView titleText, titleLeft, titleRight;
    private WebBridge bridge;
    /**
     * Both dialogs are kept so hideKeyBoard can dismiss whichever of them was last shown.
     */
    private TradeKeyboardDialog tradeDialog;
    private SixPwdKeyboardDialog sixPwdDialog;
    /** 等待原生结果的页面回调方法 */
    private String callback;
    /**
     * Kept between onPermitted and onActivityResult, because the camera writes to this file and
     * may return no Intent.
     */
    private File pictureFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initUI() {
        // Baseactivity calls initUI before initData, so main and mainWebView are already set when
        // the bridge objects are built.
        main = this;
        titleBar = findViewById(R.id.main_title_bar);
        titleText = findViewById(R.id.main_title);
        titleLeft = findViewById(R.id.main_title_left);
        titleRight = findViewById(R.id.main_title_right);
        webView = findViewById(R.id.main_webview);
        mainWebView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initData() {
        isFirstOpen = true;
        // Reset on every start. isLoadComplete answers false while it stays null.
        loadedUrl = null;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge wraps this WebView and is shared by both JS objects, the page client and the
        // keyboard dialogs; each sends its JavaScript through it.
        bridge = new WebBridge(webView, this);
        SysJsImpl sysJs = new SysJsImpl(this, bridge, this, webView);
        MsgClientJsImpl msgJs = new MsgClientJsImpl(webView, this, bridge);
        // Page scripts reach the native side under the names SysClientJs and MsgClientJs.
        webView.addJavascriptInterface(sysJs, "SysClientJs");
        webView.addJavascriptInterface(msgJs, "MsgClientJs");
        webView.setWebViewClient(new BankWebViewClient(this, bridge, msgJs));
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDownloadListener(new FileDownloadListener(this));
        // Created and registered here with the configured app id. wxAppLogin and wxAppPay use it
        // without a null check, so they depend on this step having run.
        BankApplication.wxApi = WXAPIFactory.createWXAPI(this, ServiceUrls.wxAppId, true);
        BankApplication.wxApi.registerApp(ServiceUrls.wxAppId);

        String url = mainUrl();
        // 推送或外部链接带来的流水号交给首页
        if (!TextUtils.isEmpty(FirstActivity.transFlowNo)) {
            // Example: flow number 12 gives url?transFlowNo=12 when the main URL has no query, or
            // url&transFlowNo=12 when it already has one. Uri.encode escapes reserved characters
            // in the number.
            url += (url.contains("?") ? "&" : "?") + "transFlowNo=" + Uri.encode(FirstActivity.transFlowNo);
        }
        webView.loadUrl(url);
    }

    @Override
    public void initAction() {
        // 当前用户开启了手势密码时先验证手势
        String user = shareSettingUtil.getString(this, YnetSettings.phoneNumberKey, "");
        // The gesture flag is stored under the user's phone number as its key. With no saved user,
        // that key is the empty string.
        if (shareSettingUtil.getBoolean(this, user, false)) {
            startActivityForResult(new Intent(this, GestureVerifyActivity.class), REQUEST_GESTURE);
        }
    }

    private String mainUrl() {
        return ServiceUrls.pageServer + ServiceUrls.mainPath;
    }

    /**
     * Any parse failure, null input included, yields an empty object, so the opt getters used with
     * it return their defaults.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** 调用页面的回调方法，args为JS参数表达式 */
    private void callJs(String method, String args) {
        // Nothing is sent when the page gave no callback name. Example: method onPay with args
        // "ok" (quotes included) loads javascript:onPay("ok"). args is pasted as JavaScript, so
        // strings must already be quoted, as the JSONObject.quote calls do.
        if (method != null && !method.equals("")) {
            bridge.sendLoadUrl("javascript:" + method + "(" + args + ")");
        }
    }

    /**
     * Posting through runOnUiThread lets a caller on any thread show the toast.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 已有权限时直接执行；否则先说明用途，确定后申请权限，取消则告知页面被拒绝
     */
    private void askPermission(final String permission, final int requestCode, String method) {
        // Stored before the grant check, so both the direct path and the later permission-result
        // path reply to the same page method.
        callback = method;
        if (granted(permission)) {
            // When the permission is already held, the feature starts at once, with no explanation
            // dialog.
            onPermitted(requestCode);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PermissionDialogBuilder(MainActivity.this).build()
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The feature's code goes to the system as the request code and
                                // comes back through onRequestPermissionsResult to onPermitted.
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
                            }
                        })
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refused();
                            }
                        }).show();
            }
        });
    }

    private void refused() {
        // The dialog's cancel button and a system denial both end here, so the page gets the same
        // refusal object either way.
        callJs(callback, "{\"refused\":true}");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request asks for one permission. An empty
        // result array counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermitted(requestCode);
        } else {
            refused();
        }
    }

    /**
     * Unknown codes do nothing. The photo pick is started directly from the popup and never passes
     * through here.
     */
    private void onPermitted(int requestCode) {
        switch (requestCode) {
            case REQUEST_SCAN:
                startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
                break;
            case REQUEST_CONTACT:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_CONTACT);
                break;
            case REQUEST_VIDEO:
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
                break;
            case REQUEST_CAMERA:
                // The photo goes to one fixed file in the cache directory and replaces the
                // previous one. FileProvider, with the package name plus .fileprovider as
                // authority, gives the camera a content URI, and the write grant lets the camera
                // fill it.
                pictureFile = new File(getCacheDir(), "picture.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pictureFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GESTURE) {
            // 0: 验证通过，留在页面；1: 验证页返回；2: 忘记手势或其他账户登录
            if (data == null || "1".equals(data.getStringExtra("gesture"))) {
                finish();
            } else if (!"0".equals(data.getStringExtra("gesture"))) {
                toLogin(null);
            }
            // Gesture results always return here and never reach the feature handling below.
            return;
        }
        // The camera may return no Intent because the image goes to EXTRA_OUTPUT, so only that
        // code is let through with null data.
        if (resultCode != RESULT_OK || (data == null && requestCode != REQUEST_CAMERA)) {
            return;
        }
        try {
            switch (requestCode) {
                case REQUEST_DATE:
                    // The date picker supplies its own callback name in the result; the other
                    // cases use the stored callback.
                    callJs(data.getStringExtra("callback"), JSONObject.quote(data.getStringExtra("name")));
                    break;
                case REQUEST_PAY:
                    callJs(callback, JSONObject.quote(data.getStringExtra("result")));
                    break;
                case REQUEST_SCAN:
                    // 扫码结果保存，供SysJsImpl.getQcInfo读取
                    getSharedPreferences("remember", MODE_PRIVATE).edit()
                            .putString("scanResult", data.getStringExtra("scanResult")).commit();
                    break;
                case REQUEST_VIDEO:
                    // The page gets the video's URI as a quoted string. A null URI becomes the
                    // text "null".
                    callJs(callback, JSONObject.quote(String.valueOf(data.getData())));
                    break;
                case REQUEST_PHOTO:
                    sendPicture(FileUtils.getPathFromUri(this, data.getData()));
                    break;
                case REQUEST_CAMERA:
                    sendPicture(pictureFile.getPath());
                    break;
                case REQUEST_CONTACT:
                    // Only the first row is used. Any exception in this switch is printed and
                    // nothing is sent to the page.
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            JSONObject contact = new JSONObject();
                            contact.put("name", cursor.getString(0));
                            contact.put("phone", cursor.getString(1));
                            callJs(callback, contact.toString());
                        }
                        cursor.close();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 图片解码、压缩后以Base64交给页面 */
    private void sendPicture(String path) {
        // Decoding works toward 720×1280 before compression to the size limit. If decoding fails,
        // nothing is sent and the page callback gets no answer.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(path, 720, 1280);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BitmapUtils.compressToLimit(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The Base64 text is wrapped in single quotes so the page receives a JavaScript string.
        callJs(callback, "'" + Base64Util.encode(out.toByteArray()) + "'");
    }

    /** 医保支付页面：001支付、002个人中心、003签约、004重置密码 */
    private void startPay(String json, String interfaceType) {
        // Every key except callback is copied into the PayBuild map as a string, and callback is
        // kept for the REQUEST_PAY result. interfaceType is put last, so it overrides a key of
        // that name from the page. Example: paySure with {"callback":"cb","orderNo":"9"} gives a
        // map of orderNo=9 and interfaceType=001.
        JSONObject object = parse(json);
        callback = object.optString("callback");
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("callback")) {
                map.put(key, object.optString(key));
            }
        }
        map.put("interfaceType", interfaceType);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("content", new PayBuild().commit(map));
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    public void paySure(String yiqiTongInfoStr) {
        startPay(yiqiTongInfoStr, "001");
    }

    @Override
    public void showCenter(String yiqiTongInfo) {
        startPay(yiqiTongInfo, "002");
    }

    @Override
    public void onShowSign(String info) {
        startPay(info, "003");
    }

    @Override
    public void resetPwd(String info) {
        startPay(info, "004");
    }

    @Override
    public void takingPictures(String info) {
        // Saved now for whichever of the three choices follows. Video and camera pass it to
        // askPermission, and the photo pick reads it later in sendPicture.
        callback = parse(info).optString("callback");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ActionPopupWindow popup = new ActionPopupWindow(MainActivity.this);
                popup.setListener(new ActionPopupWindow.ActionListener() {
                    @Override
                    public void onVideo() {
                        popup.dismiss();
                        askPermission(Manifest.permission.CAMERA, REQUEST_VIDEO, callback);
                    }

                    @Override
                    public void onCamera() {
                        popup.dismiss();
                        askPermission(Manifest.permission.CAMERA, REQUEST_CAMERA, callback);
                    }

                    @Override
                    public void onPhoto() {
                        popup.dismiss();
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
                    }
                });
                popup.showAtBottom();
            }
        });
    }

    @Override
    public void isLoadComplete(String method) {
        // Answers with a bare JavaScript boolean, true or false.
        callJs(method, String.valueOf(loadedUrl != null));
    }

    @Override
    public void playInfo(String info) {
        JSONObject object = parse(info);
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("pageTitle", object.optString("pageTitle"));
        intent.putExtra("playUrl", object.optString("playUrl"));
        intent.putExtra("cancelUrl", object.optString("cancelUrl"));
        // These two extras are null when their key is absent; the other strings become empty. A
        // missing playTime becomes 0.
        intent.putExtra("videoImgUrl", object.optString("videoImgUrl", null));
        intent.putExtra("sureUrl", object.optString("sureUrl", null));
        intent.putExtra("playTime", object.optInt("playTime"));
        startActivity(intent);
    }

    @Override
    public void showNavigationBar(String yiqiTongInfoStr) {
        // optBoolean gives false for a missing or non-boolean value, so anything other than show
        // true hides the bar.
        final boolean show = parse(yiqiTongInfoStr).optBoolean("show");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void initTitleBar(String info) {
        final JSONObject object = parse(info);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(object.optString("title"));
                setTitleButton(titleLeft, object.optString("leftText"), object.optString("leftFunc"));
                setTitleButton(titleRight, object.optString("rightText"), object.optString("rightFunc"));
            }
        });
    }

    private void setTitleButton(TextView button, String text, final String func) {
        button.setText(text);
        // An empty label hides the button. A click runs func as JavaScript unless func is empty.
        // Each initTitleBar call replaces the previous listener.
        button.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!func.equals("")) {
                    bridge.sendLoadUrl("javascript:" + func);
                }
            }
        });
    }

    @Override
    public void getUserInfo(String yiqiTongInfoStr) {
        JSONObject user = new JSONObject();
        try {
            // custId is the stored phone number. Both fields fall back to empty strings when
            // nothing is stored.
            user.put("custId", shareSettingUtil.getString(this, YnetSettings.phoneNumberKey, ""));
            user.put("nameCN", shareSettingUtil.getString(this, YnetSettings.nameCNKey, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(parse(yiqiTongInfoStr).optString("callback"), user.toString());
    }

    @Override
    public void setCustId(String info) {
        JSONObject object = parse(info);
        // Missing keys store empty strings. getUserInfo returns these, and initAction uses the
        // phone number as the gesture key.
        shareSettingUtil.putString(this, YnetSettings.phoneNumberKey, object.optString("custId"));
        shareSettingUtil.putString(this, YnetSettings.nameCNKey, object.optString("nameCN"));
    }

    @Override
    public void setSession(String session) {
        // Stored as given and later pasted unquoted into the callback, so the value must be a
        // JavaScript expression such as a JSON object. With nothing stored, the page gets {}.
        shareSettingUtil.putString(this, SESSION_KEY, session);
    }

    @Override
    public void getSession(String callback) {
        callJs(callback, shareSettingUtil.getString(this, SESSION_KEY, "{}"));
    }

    @Override
    public void shareDownload(String info) {
        JSONObject object = parse(info);
        try {
            // Any url the page sent is replaced with the download link before the share board
            // receives it.
            object.put("url", ServiceUrls.downloadUrl + "/" + ServiceUrls.shareLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, CustomShareBoardActivity.class);
        intent.putExtra("json", object.toString());
        startActivity(intent);
    }

    @Override
    public void getContact(String callback) {
        askPermission(Manifest.permission.READ_CONTACTS, REQUEST_CONTACT, callback);
    }

    @Override
    public void getLocationPermissionStatus(String callback) {
        // Replies with 1 or 0 and never asks for the permission. getPhonePermissionStatus below
        // works the same way.
        callJs(callback, granted(Manifest.permission.ACCESS_FINE_LOCATION) ? "1" : "0");
    }

    @Override
    public void getPhonePermissionStatus(String callback) {
        callJs(callback, granted(Manifest.permission.READ_PHONE_STATE) ? "1" : "0");
    }

    @Override
    public void wxAppLogin() {
        if (!BankApplication.wxApi.isWXAppInstalled()) {
            toast(getString(R.string.main_wx_not_installed));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "yqhealth_wx_login";
        BankApplication.wxApi.sendReq(req);
    }

    @Override
    public void wxAppPay(String data) {
        if (!BankApplication.wxApi.isWXAppInstalled()) {
            toast(getString(R.string.main_wx_not_installed));
            return;
        }
        JSONObject object = parse(data);
        PayReq req = new PayReq();
        // appId comes from configuration. The other fields come from the page's data, and missing
        // keys become empty strings.
        req.appId = ServiceUrls.wxAppId;
        req.partnerId = object.optString("partnerid");
        req.prepayId = object.optString("prepayid");
        req.packageValue = object.optString("package");
        req.nonceStr = object.optString("noncestr");
        req.timeStamp = object.optString("timestamp");
        req.sign = object.optString("sign");
        BankApplication.wxApi.sendReq(req);
    }

    @Override
    public void updateVersion() {
        HttpUtils.get(ServiceUrls.versionUrl, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                VersionCode versionCode = JsonUtils.fromJson(response, VersionCode.class);
                // A response that cannot be parsed shows nothing.
                if (versionCode == null) {
                    return;
                }
                AppUpdateHelper helper = new AppUpdateHelper(MainActivity.this, new Handler(), versionCode);
                // Equal version names mean the app is current. Otherwise an updateType of 2 shows
                // the update dialog, and any other value shows the optional one.
                if (appVersion.equals(versionCode.getSerVersion())) {
                    helper.showNewestVersion();
                } else if ("2".equals(versionCode.getUpdateType())) {
                    helper.showUpdateDialog();
                } else {
                    helper.showOptionalUpdateDialog();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                toast("网络出错，请稍后重试！");
            }
        });
    }

    @Override
    public void openExternalMap(String info) {
        final JSONObject object = parse(info);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MapChooserDialog(MainActivity.this, object.optDouble("latitude"),
                        object.optDouble("longitude"), object.optString("name")).show();
            }
        });
    }

    @Override
    public void showKeyboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on every call, and it replaces the reference that
                // hideKeyBoard dismisses.
                tradeDialog = new TradeKeyboardDialog(MainActivity.this, bridge, "");
                tradeDialog.show();
            }
        });
    }

    @Override
    public void hideKeyBoard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tradeDialog != null && tradeDialog.isShowing()) {
                    tradeDialog.dismiss();
                }
                if (sixPwdDialog != null && sixPwdDialog.isShowing()) {
                    sixPwdDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void getKeyboardPwd(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sixPwdDialog = new SixPwdKeyboardDialog(MainActivity.this, bridge,
                        JsonUtils.fromJson(info, KeyboardInfo.class));
                sixPwdDialog.show();
            }
        });
    }

    @Override
    public void getEncryption(String data) {
        JSONObject object = parse(data);
        // A fresh random key is used for each call. The text is AES-wrapped with it and unwrapped
        // again inside exportCipher, which returns SM2 output in C1C2C3 order under the configured
        // public key. An empty data value gives an empty string.
        long key = new SecureRandom().nextLong();
        String cipher = SafeKBCrypter.exportCipher(SafeKBCrypter.encrypt(object.optString("data"), key), key, 0,
                KbSettings.CryptoType.SM2, new String[]{ServiceUrls.ecKey});
        callJs(object.optString("callback"), JSONObject.quote(cipher));
    }

    @Override
    public void scanCode() {
        // Only a refusal is sent to this fixed callback name. A successful scan is saved in
        // onActivityResult and not sent.
        askPermission(Manifest.permission.CAMERA, REQUEST_SCAN, "curView.scanCodeResult");
    }

    @Override
    public void qrCodeResult() {
        scanCode();
    }

    @Override
    public void toLogin(String info) {
        String url = parse(info).optString("url");
        // With no url, or with null info, the main page is loaded again. Gesture results other
        // than 0 and 1 also end up here.
        bridge.sendLoadUrl(url.equals("") ? mainUrl() : url);
    }
}
