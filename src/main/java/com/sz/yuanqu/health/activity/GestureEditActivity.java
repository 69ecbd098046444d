/*
 * Sets a gesture password in two drawings. initUI finds the views and builds the first
 * GestureContentView. initData then reads the intent extras and server prefs and fills the
 * username, so it needs initUI to have run. The listener keeps the first drawing of four or more
 * points in firstPattern and compares each later drawing with it. On a match the pattern is padded
 * to six characters and sent to handler as what 2, which stores it for the current phone number,
 * turns gestures on, calls back into MainActivity's web view and finishes.
 */
package com.sz.yuanqu.health.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.view.GestureContentView;
import com.sz.yuanqu.health.view.GestureDrawline;
import com.sz.yuanqu.health.view.LockIndicator;

public class GestureEditActivity extends Baseactivity implements View.OnClickListener {

    private LockIndicator lockIndicator;

    private TextView tipText;

    private FrameLayout gestureContainer;

    private GestureContentView gestureContentView;

    private TextView backText;

    private TextView usernameText;

    /**
     * Stays true until the first drawing of at least four points. The listener's last line clears
     * it, and an invalid drawing returns before that line, so an invalid drawing does not count as
     * the first.
     */
    private boolean isSettingNew = true;

    /**
     * Holds the first valid drawing as drawn; it is padded with leading zeros only after the
     * second drawing matches it.
     */
    private String firstPattern = null;
    private String serverIp, serverPort, serverName;
    /**
     * passwordExtra, keyExtra and numberExtra are copied in initData from the intent extras pass,
     * key and number.
     */
    String passwordExtra, keyExtra, numberExtra, serverUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_edit;
    }

    @Override
    public void initAction() {
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void initData() {
        // usernameText is assigned in initViews, so this relies on initUI having run first.
        passwordExtra = getIntent().getStringExtra("pass");
        keyExtra = getIntent().getStringExtra("key");
        numberExtra = getIntent().getStringExtra("number");
        SharedPreferences sharedPreferences = getSharedPreferences("access_path", Context.MODE_PRIVATE);
        serverIp = sharedPreferences.getString("ip", ServiceUrls.serverIp);
        serverPort = sharedPreferences.getString("port", ServiceUrls.serverPort);
        serverName = sharedPreferences.getString("serverName", ServiceUrls.serverName);
        serverUrl = "http://" + serverIp + ":" + serverPort + "/" + serverName;
        // An empty nameCNKey shows the greeting with the stored phone number; otherwise the stored
        // Chinese name is shown on its own.
        if (shareSettingUtil.getString(activity, YnetSettings.nameCNKey, "").equals("")
                || shareSettingUtil.getString(activity, YnetSettings.nameCNKey, "").equals(null)) {
            usernameText.setText("欢迎您，" + shareSettingUtil.getString(activity, YnetSettings.phoneNumberKey, ""));
        } else {
            usernameText.setText(shareSettingUtil.getString(activity, YnetSettings.nameCNKey, ""));
        }
    }

    @Override
    public void initUI() {
        activity = this;
        initViews();

    }

    private void initViews() {
        lockIndicator = findViewById(R.id.lock_indicator);

        tipText = findViewById(R.id.text_tip);

        gestureContainer = findViewById(R.id.gesture_container);

        backText = findViewById(R.id.text_back);

        usernameText = findViewById(R.id.text_username);

        // This listener handles every drawing until handler case 1 replaces the view.
        gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.PatternListener() {

            @Override
            public void onPatternComplete(String patternPassword) {
                tipText.setText(Html.fromHtml("<font color='#F5F5F5'>绘制解锁图案</font>"));
                // A drawing of fewer than four points is rejected and cleared at once, leaving
                // isSettingNew as it was.
                if (!isValidPattern(patternPassword)) {
                    tipText.setText(Html.fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
                    gestureContentView.clearPattern(0);
                    return;
                }

                // On the first valid drawing the listener remembers it, shows it on the
                // LockIndicator and clears the board for the repeat.
                if (isSettingNew) {
                    firstPattern = patternPassword;
                    updateIndicator(patternPassword);
                    gestureContentView.clearPattern(0);
                } else {
                    // The comparison uses both strings as drawn, before any padding.
                    if (patternPassword.equals(firstPattern)) {
                        if (dialog != null) {
                            dialog.show();
                        }
                        gestureContentView.clearPattern(0);
                        // Left-pads with zeros to six characters, so 1235 becomes 001235, while
                        // drawings of six or more characters are kept as they are;
                        // GestureVerifyActivity pads its input the same way before comparing.
                        if (firstPattern.length() < 6) {
                            String zeros = "";
                            for (int n = 0; n < 6 - firstPattern.length(); n++) {
                                zeros = zeros + "0";
                            }
                            firstPattern = zeros.trim() + firstPattern;
                        }
                        // what = 2 makes the handler dismiss the dialog and keep the confirmed
                        // pattern.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = firstPattern;
                        handler.sendMessage(message);
                    } else {
                        tipText.setText(Html.fromHtml("<font color='#F5F5F5'>与上一次绘制不一致，请重新绘制</font>"));
                        // 左右移动动画
                        Animation shakeAnim = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                        tipText.startAnimation(shakeAnim);
                        // 保持绘制的线，1.3秒后清除
                        gestureContentView.clearPattern(1300);
                    }
                }
                isSettingNew = false;
            }
        });
        gestureContentView.setParentView(gestureContainer);
        updateIndicator("");
    }

    /**
     * 更新指示器
     *
     * @param chosenPattern
     */
    private void updateIndicator(String chosenPattern) {
        lockIndicator.setPath(chosenPattern);
    }

    /**
     * Returns true for a pattern of length four or more; TextUtils.isEmpty also treats null as
     * empty, so null gives false.
     */
    private boolean isValidPattern(String pattern) {
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

    @Override
    public void onClick(View v) {

    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 1 dismisses the dialog, shows msg.obj in a toast and builds a fresh
                // GestureContentView whose listener pads each drawing before comparing it with
                // firstPattern; firstPattern is not reset.
                case 1:
                    dialog.dismiss();
                    Toast.makeText(GestureEditActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    gestureContentView = new GestureContentView(GestureEditActivity.this, false, "", new GestureDrawline.PatternListener() {

                        @Override
                        public void onPatternComplete(String patternPassword) {
                            tipText.setText(Html.fromHtml("<font color='#F5F5F5'>绘制解锁图案</font>"));
                            if (!isValidPattern(patternPassword)) {
                                tipText.setText(Html.fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
                                gestureContentView.clearPattern(0);
                                return;
                            }

                            // Here the input is padded before the check, so 1235 is compared as
                            // 001235, while firstPattern is padded only after a match.
                            if (patternPassword.length() < 6) {
                                String zeros = "";
                                for (int n = 0; n < 6 - patternPassword.length(); n++) {
                                    zeros = zeros + "0";
                                }
                                patternPassword = zeros.trim() + patternPassword;
                            }
                            if (patternPassword.equals(firstPattern)) {
                                if (dialog != null) {
                                    dialog.show();
                                }
                                gestureContentView.clearPattern(0);
                                if (firstPattern.length() < 6) {
                                    String zeros = "";
                                    for (int n = 0; n < 6 - firstPattern.length(); n++) {
                                        zeros = zeros + "0";
                                    }
                                    firstPattern = zeros.trim() + firstPattern;
                                }
                                Message message = new Message();
                                message.what = 2;
                                message.obj = firstPattern;
                                handler.sendMessage(message);
                            } else {
                                tipText.setText(Html.fromHtml("<font color='#F5F5F5'>与上一次绘制不一致，请重新绘制</font>"));
                                // 左右移动动画
                                Animation shakeAnim = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                                tipText.startAnimation(shakeAnim);
                                // 保持绘制的线，1.3秒后清除
                                gestureContentView.clearPattern(1300);
                            }

                        }
                    });
                    gestureContentView.setParentView(gestureContainer);
                    break;
                // Case 2 saves the pattern under gesturePassWordKey plus the phone number, so each
                // user on the device keeps a separate pattern; it also stores true under the bare
                // phone number key.
                case 2:
                    dialog.dismiss();
                    // 手势保存在本机，按当前用户保存并开启手势密码，再回答页面
                    String user = shareSettingUtil.getString(activity, YnetSettings.phoneNumberKey, "");
                    shareSettingUtil.putString(activity, YnetSettings.gesturePassWordKey + user, msg.obj + "");
                    shareSettingUtil.putBoolean(activity, YnetSettings.enableGesturePassWordKey, true);
                    shareSettingUtil.putBoolean(activity, user, true);
                    // Calls the page function named in the js extra with the arguments (1,0),
                    // through MainActivity's static mainWebView, before this screen finishes.
                    MainActivity.mainWebView.loadUrl("javascript:" + getIntent().getStringExtra("js") + "(1,0)");
                    finish();
                    break;
                default:
                    break;
            }
        }

    };
}
