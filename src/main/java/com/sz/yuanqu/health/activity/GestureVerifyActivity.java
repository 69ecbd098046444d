/*
 * Verifies a drawn gesture. initUI finds the views and builds a GestureContentView that is given
 * the handler, and initData builds the server URL and fills in the username. The handler does the
 * work: what 0 carries the drawing, which is padded, length-checked and compared with the pattern
 * saved under gesturePassWordKey plus the phone number, and what 5 carries an avatar string. Every
 * exit, whether by match, link, back or running out of attempts, ends in setResult and finish.
 */
package com.sz.yuanqu.health.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.util.ImageUtil;
import com.sz.yuanqu.health.util.LogUtil;
import com.sz.yuanqu.health.view.GestureContentView;
import com.sz.yuanqu.health.view.GestureDrawline;
import com.sz.yuanqu.health.view.RoundImageView;

/**
 * Checks a drawn gesture against the one kept for the current user. The result sent back to
 * MainActivity carries "gesture" = "0" for a match, "1" on back and "2" for the forget-gesture and
 * other-account links, which a last wrong drawing also takes.
 */
public class GestureVerifyActivity extends Baseactivity implements View.OnClickListener {

    private FrameLayout gestureContainer;

    private GestureContentView gestureContentView;

    private TextView tipText, forgetGestureText, otherAccountText, usernameText;

    String inputPattern = "";
    RoundImageView avatarImage;
    /**
     * Counts down before each check. Wrong drawings leave 4, 3, 2 and then 1 tries, each with a
     * warning, and the fifth wrong drawing reaches 0 and takes the forget path.
     */
    int attemptsLeft = 5;
    String serverUrl;
    private String serverIp, serverPort, serverName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_verify;
    }

    @Override
    public void initAction() {
        bindListeners();
    }

    @Override
    public void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("access_path", Context.MODE_PRIVATE);
        serverIp = sharedPreferences.getString("ip", ServiceUrls.serverIp);
        serverPort = sharedPreferences.getString("port", ServiceUrls.serverPort);
        serverName = sharedPreferences.getString("serverName", ServiceUrls.serverName);
        serverUrl = "http://" + serverIp + ":" + serverPort + "/" + serverName;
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

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("js", "");
        if (getIntent().getIntExtra("pageSelectMark", 0) == 2) {
            intent.putExtra("pageSelectMark", 0);
        } else {
            intent.putExtra("pageSelectMark", getIntent().getIntExtra("pageSelectMark", 0));
        }
        intent.putExtra("js", "");
        intent.putExtra("gesture", "1");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        avatarImage = findViewById(R.id.image_ic);

        tipText = findViewById(R.id.text_tip);

        gestureContainer = findViewById(R.id.gesture_container);

        forgetGestureText = findViewById(R.id.text_forget_gesture);

        otherAccountText = findViewById(R.id.text_other_account);

        usernameText = findViewById(R.id.text_verify_username);

        forgetGestureText.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);

        // The listener does nothing here; this screen acts on the messages its handler receives.
        gestureContentView = new GestureContentView(this, true, handler, new GestureDrawline.PatternListener() {

            @Override
            public void onPatternComplete(String patternPassword) {
            }
        });

        gestureContentView.setParentView(gestureContainer);
    }

    private void bindListeners() {
        forgetGestureText.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_forget_gesture:
                // Only the forget link sets clickForgetGestureKey, but both links return "2".
                shareSettingUtil.putBoolean(activity, YnetSettings.clickForgetGestureKey, true);
                finishWith("2");
                break;

            case R.id.text_other_account:
                finishWith("2");
                break;
        }

    }

    /** Hands the page's js and pageSelectMark back to MainActivity with the gesture result. */
    private void finishWith(String gesture) {
        // pageSelectMark passes through unchanged here, unlike in onBackPressed.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("js", getIntent().getStringExtra("js"));
        intent.putExtra("pageSelectMark", getIntent().getIntExtra("pageSelectMark", 0));
        intent.putExtra("gesture", gesture);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 不在日志中输出手势密码
                    LogUtil.log("handler>>>>>", "gesture received");
                    inputPattern = msg.obj.toString();
                    // Pads only four- and five-character inputs to six with leading zeros,
                    // matching how GestureEditActivity saves them; for example, 1478 becomes
                    // 001478.
                    if (inputPattern.length() < 6 && inputPattern.length() > 3) {
                        String zeros = "";
                        for (int n = 0; n < 6 - inputPattern.length(); n++) {
                            zeros = "0" + zeros;
                        }
                        inputPattern = zeros.trim() + inputPattern;
                    }
                    // An input of under four characters is rejected without using up an attempt.
                    if (inputPattern.length() < 4) {
                        tipText.setText(Html.fromHtml("<font color='#F5F5F5'>至少连接4个点, 请重试</font>"));
                        gestureContentView.clearPattern(1300);
                    } else if (inputPattern.equals(shareSettingUtil.getString(activity, YnetSettings.gesturePassWordKey
                            + shareSettingUtil.getString(activity, YnetSettings.phoneNumberKey, ""), ""))) {
                        finishWith("0");
                    } else if (--attemptsLeft > 0) {
                        tipText.setText(Html.fromHtml("<font color='#F5F5F5'>密码错误，还可以再输入" + attemptsLeft + "次</font>"));
                        // 左右移动动画
                        Animation shakeAnim = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                        tipText.startAnimation(shakeAnim);
                        gestureContentView.clearPattern(1300);
                    } else {
                        // 次数用完，与忘记手势相同
                        onClick(forgetGestureText);
                    }
                    break;
                case 5:
                    // An empty string shows the default drawable. Otherwise the string is decoded
                    // to a Bitmap, and when decoding gives null the current image stays.
                    if (msg.obj.toString().equals("")) {
                        avatarImage.setImageResource(R.drawable.aa);
                    } else {
                        Bitmap bitmap = ImageUtil.stringToBitmap(msg.obj.toString());
                        if (bitmap != null) {
                            avatarImage.setImageBitmap(ImageUtil.processBitmap(bitmap));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

}
