/*
 * Connects a WebView page's JavaScript callbacks to the hosting Activity. Most callbacks close the
 * Activity. The result callbacks first run the code and message through AESUtil.decode and map the
 * code onto a Pojo. JsonUtil turns that Pojo into JSON, which goes back in the "result" extra
 * through setResult(RESULT_OK) just before finish(). The pay-result, cancel-pay and go-back
 * callbacks wait 2000 ms on a java.util.Timer before finishing. sippspf_jumpIsLogin is the one
 * callback that leaves the Activity open; it only writes a decoded key and IV into static fields
 * on Sys.
 */
package com.talmelia.hospay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Timer;
import java.util.TimerTask;

public class JavaScriptObj implements IJavaScript {

	/**
	 * The Activity that receives the result Intent, and the one that every callback except
	 * sippspf_jumpIsLogin closes.
	 */
	Activity context;

	public JavaScriptObj(Activity context) {
		this.context = context;
	}

	@Override
	@JavascriptInterface
	public void finish(String menuId) {
		// menuId goes into the "result" extra exactly as passed, neither decoded nor wrapped in
		// JSON, unlike the other result callbacks.
		Intent in = new Intent();
		in.putExtra("result", menuId);
		this.context.setResult(Activity.RESULT_OK, in);
		this.context.finish();
	}

	@JavascriptInterface
	@Override
	public void sdkCheckFinish(String msg) {
		// The return code here is always "-1", and msg is used as passed, without AESUtil.decode.
		Pojo pojo = new Pojo();
		pojo.setReturnCode("-1");
		pojo.setReturnMessage(msg);
		Intent in = new Intent();
		in.putExtra("result", JsonUtil.toJson(pojo));
		this.context.setResult(Activity.RESULT_OK, in);
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_LoginBack() {
		Log.e("登录返回", "*******");
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_RegisterBack() {
		Log.e("签约界面返回", "*******");
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_ResetPwdBack() {
		Log.e("密码重置界面返回", "*******");
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_SendRegisterResult(String membIdSocial, String returnCode, String returnMsg) {
		Pojo pojo = new Pojo();
		// An empty membIdSocial leaves that Pojo field unset; any other value, null included, goes
		// through AESUtil.decode.
		if (!("".equals(membIdSocial)) && membIdSocial != "") {
			membIdSocial = AESUtil.decode(membIdSocial);
			pojo.setMembIdSocial(membIdSocial);
		}
		returnCode = AESUtil.decode(returnCode);
		returnMsg = AESUtil.decode(returnMsg);
		// Mapping: decoded "0" becomes "1", "-1" becomes "-2" for "系统异常" and "2" for any other
		// message, and "9" stays "9". For example, a decoded "-1" with message "timeout" yields
		// return code "2" and message "timeout". Any other code leaves the return code and message
		// unset.
		if ("0".equals(returnCode) || returnCode == "0") {
			pojo.setReturnCode("1");
			pojo.setReturnMessage(returnMsg);
		} else if ("-1".equals(returnCode) || returnCode == "-1") {
			if ("系统异常".equals(returnMsg) || returnMsg == "系统异常") {
				pojo.setReturnCode("-2");
				pojo.setReturnMessage("系统异常");
			} else {
				pojo.setReturnCode("2");
				pojo.setReturnMessage(returnMsg);
			}
		} else if ("9".equals(returnCode) || returnCode == "9") {
			pojo.setReturnCode("9");
			pojo.setReturnMessage(returnMsg);
		}
		Intent in = new Intent();
		in.putExtra("result", JsonUtil.toJson(pojo));
		this.context.setResult(Activity.RESULT_OK, in);
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_SendResetPwdResult(String returnCode, String returnMsg) {
		// Same mapping as the register result, minus the "9" branch, so any decoded code other
		// than "0" or "-1" leaves the return code and message unset.
		Pojo pojo = new Pojo();
		returnCode = AESUtil.decode(returnCode);
		returnMsg = AESUtil.decode(returnMsg);
		if ("0".equals(returnCode) || returnCode == "0") {
			pojo.setReturnCode("1");
			pojo.setReturnMessage(returnMsg);
		} else if ("-1".equals(returnCode) || returnCode == "-1") {
			if ("系统异常".equals(returnMsg) || returnMsg == "系统异常") {
				pojo.setReturnCode("-2");
				pojo.setReturnMessage("系统异常");
			} else {
				pojo.setReturnCode("2");
				pojo.setReturnMessage(returnMsg);
			}
		}
		Intent in = new Intent();
		in.putExtra("result", JsonUtil.toJson(pojo));
		this.context.setResult(Activity.RESULT_OK, in);
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_checkCookieError() {
		Log.e("cookie校验返回", "*******");
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_goBack() {
		Log.e("支付界面返回", "*******");
		// When the timer fires, run closes the Activity without calling setResult, so it finishes
		// with whatever result it already held.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				context.finish();
			}

			@JavascriptInterface
			public void finish(String menuId) {
				Intent in = new Intent();
				in.putExtra("result", menuId);
				context.setResult(Activity.RESULT_OK, in);
				context.finish();
			}
		};
		Timer timer = new Timer();
		// Closing is delayed by 2000 ms and happens on the Timer's own thread, not on the thread
		// that called this method.
		timer.schedule(task, 2000);

	}

	@Override
	@JavascriptInterface
	public void sippspf_jumpCenterBack() {
		Log.e("返回", "***************");
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_jumpIsLogin(String isLogging, String hospCode, String flag, String key, String iv) {
		// Only a decoded flag of "Y" replaces Sys.GET_IV and Sys.GET_KEY. isLogging and hospCode
		// are never read, and the Activity stays open.
		if ("Y".equals(AESUtil.decode(flag))) {
			Sys.GET_IV = AESUtil.decode(iv);
			Sys.GET_KEY = AESUtil.decode(key);
		}
	}

	@Override
	@JavascriptInterface
	public void sippspf_loginBack() {
		Log.e("免登陆校验失败页面跳转", "*******");
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_loginOut() {
		Log.e("退出", "***************");
		// The SharePManager is built on this Activity and cleared before the Activity closes.
		SharePManager sharePManager = new SharePManager(this.context);
		sharePManager.clear();
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_sendCancelPayResult(String returnCode, String returnMsg) {
		// ret is final so the TimerTask can read it. Decoded "0" maps to "2", and both "-1"
		// branches map to "-2", differing only in the message. Any other code leaves ret empty.
		final Pojo ret = new Pojo();
		returnCode = AESUtil.decode(returnCode);
		returnMsg = AESUtil.decode(returnMsg);
		if ("0".equals(returnCode) || returnCode == "0") {
			ret.setReturnCode("2");
			ret.setReturnMessage(returnMsg);
		} else if ("-1".equals(returnCode) || returnCode == "-1") {
			if ("系统异常".equals(returnMsg) || returnMsg == "系统异常") {
				ret.setReturnCode("-2");
				ret.setReturnMessage("系统异常");
			} else {
				ret.setReturnCode("-2");
				ret.setReturnMessage(returnMsg);
			}
		}
		// setResult and finish both run inside the task, so the caller receives the result only
		// after the 2000 ms delay.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Intent in = new Intent();
				in.putExtra("result", JsonUtil.toJson(ret));
				context.setResult(Activity.RESULT_OK, in);
				context.finish();
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 2000);

	}

	@Override
	@JavascriptInterface
	public void sippspf_sendErrorMsg(String returnCode, String returnMsg) {
		Pojo pojo = new Pojo();
		returnCode = AESUtil.decode(returnCode);
		returnMsg = AESUtil.decode(returnMsg);
		// Decoded "0" becomes "1", and "-1" becomes "-2" for "系统异常" or "2" otherwise; no other
		// code is mapped.
		if ("0".equals(returnCode) || returnCode == "0") {
			pojo.setReturnCode("1");
			pojo.setReturnMessage(returnMsg);
		} else if ("-1".equals(returnCode) || returnCode == "-1") {
			if ("系统异常".equals(returnMsg) || returnMsg == "系统异常") {
				pojo.setReturnCode("-2");
				pojo.setReturnMessage("系统异常");
			} else {
				pojo.setReturnCode("2");
				pojo.setReturnMessage(returnMsg);
			}
		}
		Intent in = new Intent();
		in.putExtra("result", JsonUtil.toJson(pojo));
		this.context.setResult(Activity.RESULT_OK, in);
		this.context.finish();
	}

	@Override
	@JavascriptInterface
	public void sippspf_sendPayResult(String returnCode, String returnMsg) {
		final Pojo ret = new Pojo();
		returnCode = AESUtil.decode(returnCode);
		returnMsg = AESUtil.decode(returnMsg);
		// Unlike the other mappings, a "-1" without the system-error text becomes "3" here; "0"
		// gives "1", and "系统异常" gives "-2".
		if ("0".equals(returnCode) || returnCode == "0") {
			ret.setReturnCode("1");
			ret.setReturnMessage(returnMsg);
		} else if ("-1".equals(returnCode) || returnCode == "-1") {
			if ("系统异常".equals(returnMsg) || returnMsg == "系统异常") {
				ret.setReturnCode("-2");
				ret.setReturnMessage("系统异常");
			} else {
				ret.setReturnCode("3");
				ret.setReturnMessage(returnMsg);
			}
		}
		// The result Intent is built and delivered inside the task, 2000 ms after this method
		// returns.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Intent in = new Intent();
				in.putExtra("result", JsonUtil.toJson(ret));
				context.setResult(Activity.RESULT_OK, in);
				context.finish();
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 2000);

	}

	@Override
	@JavascriptInterface
	public void sippspf_sendWhiteListCheckResult(String returnCode, String returnMsg) {
		Pojo pojo = new Pojo();
		returnCode = AESUtil.decode(returnCode);
		returnMsg = AESUtil.decode(returnMsg);
		// No mapping happens here: the decoded code and message are passed on as decoded, so a
		// decoded "5" stays "5".
		pojo.setReturnCode(returnCode);
		pojo.setReturnMessage(returnMsg);
		Intent in = new Intent();
		in.putExtra("result", JsonUtil.toJson(pojo));
		this.context.setResult(Activity.RESULT_OK, in);
		this.context.finish();
	}
}
