/*
 * Declares a set of callbacks, one per named action, that an implementer must supply. Each method
 * returns void and takes either no argument (wxAppLogin, updateVersion, showKeyboard,
 * hideKeyBoard, scanCode, qrCodeResult) or one string, so any reply has to go back through the
 * implementer rather than through a return value.
 */
package com.sz.yuanqu.health.listener;

public interface BankWebViewListener {

    void paySure(String yiqiTongInfoStr);

    void takingPictures(String info);

    void isLoadComplete(String method);

    void playInfo(String info);

    void showNavigationBar(String yiqiTongInfoStr);

    void showCenter(String yiqiTongInfo);

    void getUserInfo(String yiqiTongInfoStr);

    void setSession(String session);

    void getSession(String callback);

    void initTitleBar(String info);

    void shareDownload(String info);

    void getContact(String callback);

    void getLocationPermissionStatus(String callback);

    void wxAppLogin();

    void updateVersion();

    void getPhonePermissionStatus(String callback);

    void openExternalMap(String info);

    void showKeyboard();

    void hideKeyBoard();

    void getKeyboardPwd(String info);

    void getEncryption(String data);

    void scanCode();

    void toLogin(String info);

    void resetPwd(String info);

    void qrCodeResult();

    void wxAppPay(String data);

    void setCustId(String info);

    void onShowSign(String info);

}
