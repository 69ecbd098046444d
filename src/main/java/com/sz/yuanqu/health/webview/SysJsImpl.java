/*
 * Exposes native features to the page in the WebView through @JavascriptInterface methods. Most
 * calls pass their JSON argument straight to the BankWebViewListener. Others answer synchronously
 * by returning a string, or asynchronously by building a javascript: URL that calls a
 * page-supplied callback name and handing it to WebBridge.sendLoadUrl. The constructor and three
 * bridge methods each point the shared config field at a different SharedPreferences file. Other
 * state comes from statics on Baseactivity and MainActivity, and gesture-lock flags are kept per
 * phone number through PrefsManager.
 */
package com.sz.yuanqu.health.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.Baseactivity;
import com.sz.yuanqu.health.activity.CustomShareBoardActivity;
import com.sz.yuanqu.health.activity.GestureEditActivity;
import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.activity.ShowDateActivity;
import com.sz.yuanqu.health.bean.Gesture;
import com.sz.yuanqu.health.bean.json.DatePickerInfo;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.dialog.AlertDialogBuilder;
import com.sz.yuanqu.health.dialog.AppUpdateHelper;
import com.sz.yuanqu.health.listener.BankWebViewListener;
import com.sz.yuanqu.health.service.LocService;
import com.sz.yuanqu.health.util.DeviceIdUtil;
import com.sz.yuanqu.health.util.DeviceUtils;
import com.sz.yuanqu.health.util.LogUtil;
import com.sz.yuanqu.health.util.Md5Util;
import com.sz.yuanqu.health.util.PrefsManager;
import com.sz.yuanqu.health.util.WeixinUtil;
import com.sz.yuanqu.health.view.LoadingDialog;
import com.sz.yuanqu.health.web.JsonUtils;
import com.sz.yuanqu.health.web.WebBridge;
import com.sz.yuanqu.health.web.ZipManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生与H5的接口类
 */
public class SysJsImpl {
	String tag = getClass().getName();
	private WebBridge handlerHelper = null;
	private Activity act = null;
	@SuppressWarnings("unused")
	private WebView webView;
	private BankWebViewListener bankWebListener = null;
	LoadingDialog dialog;

	WindowManager windowmanager = null;
	/**
	 * Full-screen panel-window parameters with FLAG_NOT_FOCUSABLE, so a window using them cannot
	 * take key focus.
	 */
	WindowManager.LayoutParams layoutparams = null;
	boolean recSucc = true;

	String idNumber = "";
	String name = "";
	String gender = "";
	String people = "";
	String year = "";
	String month = "";
	String day = "";
	String address = "";
	String authority = "";
	String validDate = "";
	String errorMsg = "";

	String tempPhotoBase64 = "";

	public SysJsImpl(Activity act, WebBridge handlerHelper,
					 BankWebViewListener mBankWebListener, WebView mWeb) {
		this.webView = mWeb;
		this.act = act;
		this.handlerHelper = handlerHelper;
		bankWebListener = mBankWebListener;

		dialog = new LoadingDialog(act, R.style.dialog);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		windowmanager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		layoutparams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				// 不可以获取焦点
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		// Copied from a static on Baseactivity at construction, so that static must be set before
		// this object is built; selectGesturePassWord reads through it.
		shareSettingUtil = Baseactivity.shareSettingUtil;
		if(config == null ){
			config = act.getSharedPreferences("access_path",
					Activity.MODE_PRIVATE);
			ip = config.getString("ip", ServiceUrls.serverIp);
			port = config.getString("port", ServiceUrls.serverPort);
			serverName = config.getString("serverName", ServiceUrls.serverName);
			passRandomNumberUrl = "http://" + ip + ":" + port + "/" + serverName;
		}
	}

	/**
	 * H5通过此方式调用原生方法getVersion，返回APP版本至H5
	 *
	 * @param callName
	 */
	@JavascriptInterface
	public void getVersion(String callName) {
		// The version is wrapped in single quotes, so the page receives it as a string argument,
		// as in callName('version').
		handlerHelper.sendLoadUrl("javascript:" + callName + "('"
				+ Baseactivity.appVersion + "')");
	}

	/**
	 * 返回当前APP版本
	 */
	@JavascriptInterface
	public String getCurAppVersion() {
		return Baseactivity.appVersion;
	}

	/**
	 * H5通过此方式调用原生方法getSession
	 *
	 * @param jsonParams
	 */
	@JavascriptInterface
	public void getSession(String jsonParams) {
		bankWebListener.getSession(jsonParams);
	}

	/**
	 * H5通过此方式调用原生方法setSession
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void setSession( String json) {
		bankWebListener.setSession(json);
	}


	/**
	 * H5调用原生提示框
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void alertinfo(String json) {
		Log.e("TAG", "alertinfo-Json:" + json);
		// A null argument shows nothing, and a new AppUpdateHelper is built for each call.
		if (json != null) {
			AppUpdateHelper appUpdateHelper = new AppUpdateHelper(act,
					handlerHelper);
			appUpdateHelper.showConfirmDialog(json);
		}
	}

	/**
	 * 修改顶部标题栏
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void updataTitle(String json) {
		// updataTitle, addSystemAlert and updateTitleBar all forward to initTitleBar.
		bankWebListener.initTitleBar(json);
	}

	/**
	 * 保存银行页面地址
	 *
	 * @param bankUrl
	 */
	@JavascriptInterface
	public void saveBankUrl(String bankUrl) {
		Log.i("TAG", "saveBankUrl: " + bankUrl);
		// Repoints the shared config field at the bankUrl file. commit writes synchronously and
		// returns only after the value is stored.
		config = act.getSharedPreferences("bankUrl",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("saveBankUrl", bankUrl);
		editor.commit();
	}

	/**
	 * H5打开图片选择器
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void takingPictures(String json) {
		bankWebListener.takingPictures(json);
	}

	/**
	 * H5调用分享面板
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void getShare(String json) {
		Intent intent = new Intent(act, CustomShareBoardActivity.class);
		intent.putExtra("json", json);
		act.startActivity(intent);
	}

	/**
	 * 登录方法
	 */
	@JavascriptInterface
	public void toLogin(String json) {
		LogUtil.log("json", json);
		bankWebListener.toLogin(json);
	}

	@JavascriptInterface
	public void getUserInfo(String json) {
		bankWebListener.getUserInfo(json);
	}

	@JavascriptInterface
	public void getContact(String json) {
		bankWebListener.getContact(json);
	}

	/**
	 * 设置个人中心网页
	 */
	@JavascriptInterface
	public void onShowCenter(String json) {
		bankWebListener.showCenter(json);
	}

	/**
	 * 设置支付网页
	 */
	@JavascriptInterface
	public void onShowPayInfo(String json) {
		bankWebListener.paySure(json);
	}

	/**
	 * 修改登录密码
	 */
	@JavascriptInterface
	public void onShowPwd(String json) {
		bankWebListener.resetPwd(json);
	}

	/**
	 * 协议签约
	 */
	@JavascriptInterface
	public void onShowSignInfo(String json) {
		bankWebListener.onShowSign(json);

	}

	/**
	 * 点击查看动态二维码
	 */
	@JavascriptInterface
	public void getQcodeMenu() {
		bankWebListener.qrCodeResult();
	}

	/**
	 * 点击校验是否安装微信
	 */
	@JavascriptInterface
	public String isAvilibleWeiXin() {
		if (WeixinUtil.isWeixinInstalled(act)) {
			return "1";
		} else {
			return "0";
		}
	}

	/**
	 * 获取并清除二维码数据
	 */
	@JavascriptInterface
	public String getQcInfo() {
		// clear() empties the whole remember file, not only scanResult, so a scan result can be
		// read once; a second call returns the default empty string.
		config = act.getSharedPreferences("remember",
				Activity.MODE_PRIVATE);
		String qcInfo = config.getString("scanResult", "");
		Log.i("TAG", "getQcInfo: " + qcInfo);
		SharedPreferences.Editor editor = config.edit();
		editor.clear();
		editor.commit();
		if (qcInfo == null) {
			return null;
		}
		return qcInfo;

	}

	/**
	 * 播放视频
	 */
	@JavascriptInterface
	public void playVideoURL(String json) {
		bankWebListener.playInfo(json);
	}

	@JavascriptInterface
	public String getCurrentPosition() {
		// Returns the stored JSON, or an empty string when nothing is stored under locationJson.
		// Starting LocService is done separately by getLocationInfo.
		config = act.getSharedPreferences("locationInfo",
				Activity.MODE_PRIVATE);
		String locationJson = config.getString("locationJson", "");
		return locationJson;
	}

	/**
	 * 调用安卓原生弹框的通用方法
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void alertDialog(String json) {
		Log.e("TAG", "json:" + json);
		if (json != null) {
			AppUpdateHelper appUpdateHelper = new AppUpdateHelper(act,
					handlerHelper);
			appUpdateHelper.showAlertDialog(json);
		}
	}

	/**
	 * 导航栏
	 */
	@JavascriptInterface
	public void showNavigationBar(String json) {
		bankWebListener.showNavigationBar(json);
	}

	@JavascriptInterface
	public void addSystemAlert(String json) {
		bankWebListener.initTitleBar(json);
	}

	/**
	 * 显示安卓键盘
	 */
	@JavascriptInterface
	public void showKeyboard() {
		bankWebListener.showKeyboard();
	}

	/**
	 * 显示提示信息
	 */
	@JavascriptInterface
	public void showToast(String message) {
		Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示微信登录页面
	 */
	@JavascriptInterface
	public void  wxLogin(){
		bankWebListener.wxAppLogin();
	}

	/**
	 *  微信支付
	 * @param json
	 */
	@JavascriptInterface
	public void  wxPay(String json){
		bankWebListener.wxAppPay(json);
	}
	
	/**
	 * 关闭安卓键盘
	 */
	@JavascriptInterface
	public void hideKeyBoard() {
		bankWebListener.hideKeyBoard();
	}

	/**
	 * 自定义安卓键盘
	 */
	@JavascriptInterface
	public void openKeyboard(String json) {
	}


	/**
	 * 监听网页加载完成
	 */
	@JavascriptInterface
	public void isLoadComplete( String json) {
		bankWebListener.isLoadComplete(json);
	}

	/**
	 * 判断原生还是H5
	 */
	@JavascriptInterface
	public void isNative() {

	}

	/**
	 * 打开本地地图应用
	 */
	@JavascriptInterface
	public void openLocalAppMap(String mapName) {
		bankWebListener.openExternalMap(mapName);
	}

	/**
	 * 此方法暂无用
	 *
	 * @param version
	 */
	@JavascriptInterface
	public void setVersion(String version) {

	}

	/**
	 * 扫一扫
	 */
	@JavascriptInterface
	public void scanCode() {
		bankWebListener.scanCode();
	}

	/**
	 * 分享、下载
	 */
	@JavascriptInterface
	public void shareDownload(String jsonParams) {
		bankWebListener.shareDownload(jsonParams);
	}


	/**
	 * update title
	 */
	@JavascriptInterface
	public void updateTitleBar(String jsonParams) {
		bankWebListener.initTitleBar(jsonParams);
	}

	/**
	 * 更新版本
	 */
	@JavascriptInterface
	public void updateVersion() {
		bankWebListener.updateVersion();
	}

	/**
	 * 获取定位信息
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void getLocationInfo(String json) {
		LogUtil.log("getLocationInfo", json);
		// The cast requires the bridge to be attached to a MainActivity; any other activity makes
		// this call throw ClassCastException.
		MainActivity mainActivity = (MainActivity) act;
		mainActivity.startService(new Intent(mainActivity, LocService.class));
	}

	@JavascriptInterface
	public void  getKeyboardPwd(String  json){
		bankWebListener.getKeyboardPwd(json);
	}

	@JavascriptInterface
	public void setCustId( String json){
		bankWebListener.setCustId(json);
	}

	@JavascriptInterface
	public void getEncryption( String json){
		bankWebListener.getEncryption(json);
	}


	@JavascriptInterface
	public void  getLocationPermissionStatus( String json){
		bankWebListener.getLocationPermissionStatus(json);
	}

	@JavascriptInterface
	public void  getPhonePermissionStatus( String json){
		bankWebListener.getPhonePermissionStatus(json);
	}

	/**
	 * 获取联系人信息
	 */
	@JavascriptInterface
	public void readContacts(String callName) {
		// Builds a JSON array of name, phone and key objects in sort_key order and passes it to
		// the page callback as a literal, as in
		// callName([{"name":"A","phone":"13800000000","key":"A"}]).
		JSONArray contacts = new JSONArray();
		Cursor cursor = act.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				// 查询的字段
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						"sort_key", ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, "sort_key");
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Keeps only numbers of at least 11 characters that do not begin with 0:
				// "13800000000" passes, while "01012345678" and "12345" are dropped.
				if(number != null && number.length() >= 11){
					if (!number.startsWith("0")) {
						// Indexes 0 and 1 follow the projection order above: display name, then
						// sort_key.
						String name = cursor.getString(0);
						String sortKey = cursor.getString(1);
						String pinyin = getSortKey(sortKey);

						JSONObject contact = new JSONObject();
						contact.put("name", name);
						contact.put("phone", number);
						contact.put("key", pinyin);
						contacts.put(contact);
					}
				}
			}

			LogUtil.log("联系人信息", contacts.toString());
			handlerHelper.sendLoadUrl("javascript:" + callName + "("
					+ contacts + ")");
		} catch (Exception e) {
			// A failure is only logged and the page callback is never invoked, while finally still
			// closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取sortKey首字母
	 */
	private String getSortKey(String sortKeyString) {
		// Returns the uppercased first character when it is an ASCII letter, otherwise "#". For
		// example, "zhang" gives "Z", a key starting with a digit gives "#", and null or empty
		// gives "#".
		if (TextUtils.isEmpty(sortKeyString)) {
			return "#";
		}
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}

	SharedPreferences config;
	String ip;
	String port;
	String serverName;
	String passRandomNumberUrl;
	PrefsManager shareSettingUtil;
	/**
	 * 密码加密：解码后的MD5摘要加上原文的Base64编码
	 */
	@JavascriptInterface
	public String setPassword(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The text must be Base64. Its decoded bytes, read as a string in the platform charset,
		// are hashed with Md5Util. The original Base64 text is then Base64-encoded again without
		// line breaks and appended, so the result is the digest followed by a double-encoded copy
		// of the input.
		String md5 = Md5Util.md5(new String(Base64.decode(text, Base64.DEFAULT)));
		String encoded = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
		return md5 + encoded;
	}

	/**
	 * 实现文本复制功能
	 *
	 * @param content
	 */
	public static void copyString(String content, Context context) {

		// Trims before storing, so leading and trailing whitespace is never copied.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * 实现粘贴功能
	 */
	public static String pasteString(Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		// An empty clipboard gives "" rather than null.
		return text == null ? "" : text.toString().trim();
	}

	/**
	 * 粘贴功能js调用类
	 */
	@JavascriptInterface
	public String paste(String content) {
		// The argument is ignored; the current clipboard text is returned.
		return pasteString(act);
	}

	/**
	 * 复制功能
	 *
	 * @param text
	 */
	@JavascriptInterface
	public void copy(String text) {
		copyString(text, act);

		Toast.makeText(act, "已复制到剪贴板",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示时间选择器
	 *
	 * @param src
	 */
	@JavascriptInterface
	public void openDatePicker(String src) {
		// The picked date comes back through onActivityResult with REQUEST_DATE; the page's
		// callback name is passed along as an extra.
		DatePickerInfo info = JsonUtils.fromJson(src, DatePickerInfo.class);
		Intent intent = new Intent(act, ShowDateActivity.class);
		intent.putExtra("initDateTime", info.getText());
		intent.putExtra("format", info.getFormat());
		intent.putExtra("min", info.getMin());
		intent.putExtra("max", info.getMax());
		intent.putExtra("callback", info.getCallback());
		act.startActivityForResult(intent, MainActivity.REQUEST_DATE);
	}

	/**
	 * 删除对应路径的zip文件
	 *
	 * @param path
	 */
	@JavascriptInterface
	public void deleteUnZip(String path) {
		ZipManager.getInstance(act).deleteZip(path);
	}

	@JavascriptInterface
	public String getDeviceId() {
		//检查当前应用程序是否开通授权
		int permissionCheck = ActivityCompat.checkSelfPermission(act,
				Manifest.permission.READ_PHONE_STATE);
		//检查Manifest.permission.READ_PHONE_STATE的授权
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			// The static MainActivity.deviceId is refreshed only while READ_PHONE_STATE is
			// granted; otherwise the value it already held is returned unchanged.
			MainActivity.deviceId = DeviceIdUtil.getDeviceId(act);
		}
		return MainActivity.deviceId;
	}

	/**
	 * 检查通知权限，未开启时提示前往设置
	 */
	@JavascriptInterface
	public void isNotificationEnabled() {
		// Shows the dialog only when notifications are not allowed. The Cancel handler is empty,
		// and OK opens this app's settings page.
		if (!DeviceUtils.isPostNotificationAllowed(act)) {
			new AlertDialogBuilder(act)
					.create()
					.setTitle("提示")
					.setMessageWithGravity("您没有开始通知权限，请点击确定开启",
							Gravity.CENTER)
					.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toSetting(act);
				}
			}).setCanceledOnTouchOutside(false).show();
		}
	}

	private void toSetting(Activity activity) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and above use the app-details settings action with a package URI, and API 8 and
		// below name the older settings component directly. The two ranges cover every SDK level,
		// so one branch always sets the intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.setting.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					activity.getPackageName());
		}
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void selectGesturePassWord(String param) {
		// type selects the action: 1 toggles, 2 opens the editor with index "2", and 3 reports the
		// current state; any other value does nothing. The on/off flag is stored with the saved
		// phone number as its key and defaults to off.
		Gesture gesture = JsonUtils.fromJson(param, Gesture.class);
		int type = gesture.getType();
		boolean isopen = gesture.isIsopen();
		String callback = gesture.getCallback();

		String gestureState;
		String phoneNumber = shareSettingUtil.getString(act, YnetSettings.phoneNumberKey, "");
		boolean gestureOn = shareSettingUtil.getBoolean(act, phoneNumber, false);
		if(gestureOn){
			gestureState = "1";
		} else {
			gestureState = "0";
		}

		if (type == 1) {
			// 返回与当前状态相反的开关值
			int  result = gestureOn?0:1;
			boolean enableGesturePassWord = shareSettingUtil.getBoolean(act, YnetSettings.enableGesturePassWordKey,
					false);
			if(enableGesturePassWord){
				shareSettingUtil.putBoolean(act, shareSettingUtil.getString(act, YnetSettings.phoneNumberKey, ""),(result != 0));
				handlerHelper.sendLoadUrl("javascript:" + callback + "(" + result + "," + "0" + ")");
			} else {
				// When that flag is false, nothing is stored here; GestureEditActivity is opened
				// with index "1" and the callback name.
				Intent intent = new Intent(act, GestureEditActivity.class);
				intent.putExtra("js", callback);
				intent.putExtra("index", "1");
				act.startActivity(intent);
			}
		} else if (type == 2) {
			Intent intent = new Intent(act, GestureEditActivity.class);
			intent.putExtra("js", callback);
			intent.putExtra("index", "2");
			act.startActivity(intent);
		} else if (type == 3) {
			// Reports "1" or "0" from the stored flag, followed by a fixed 0 as the second
			// argument.
			String result = "javascript:" + callback + "(" + gestureState + "," + "0" + ")";
			handlerHelper.sendLoadUrl(result);
		}

	}

	String methodName;

	String photoBase64;

}
