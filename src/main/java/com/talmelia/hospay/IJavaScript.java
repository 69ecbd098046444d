/*
 * Declares only void methods, each taking zero to five strings, so every answer goes back through
 * the implementer's side effects rather than a return value. Most of the result methods pair a
 * return code with a message.
 */
package com.talmelia.hospay;

/**
 * 医保支付页面调用的原生方法
 */
public interface IJavaScript {

	void finish(String menuId);

	void sdkCheckFinish(String msg);

	/**
	 * sippspf_LoginBack and sippspf_loginBack differ only in letter case, so they are separate
	 * methods and an implementer must supply both.
	 */
	void sippspf_LoginBack();

	void sippspf_RegisterBack();

	void sippspf_ResetPwdBack();

	void sippspf_SendRegisterResult(String membIdSocial, String returnCode, String returnMsg);

	void sippspf_SendResetPwdResult(String returnCode, String returnMsg);

	void sippspf_checkCookieError();

	void sippspf_goBack();

	void sippspf_jumpCenterBack();

	void sippspf_jumpIsLogin(String isLogging, String hospCode, String flag, String key, String iv);

	void sippspf_loginBack();

	void sippspf_loginOut();

	void sippspf_sendCancelPayResult(String returnCode, String returnMsg);

	void sippspf_sendErrorMsg(String returnCode, String returnMsg);

	void sippspf_sendPayResult(String returnCode, String returnMsg);

	void sippspf_sendWhiteListCheckResult(String returnCode, String returnMsg);
}
