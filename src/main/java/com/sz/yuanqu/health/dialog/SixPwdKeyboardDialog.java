/*
 * Shows a bottom panel with a secure keyboard for a password typed into a web page, driven by
 * KeyboardInfo. The typed characters stay in SixPwdEditTextV2, and the page field only receives
 * one mask character for each of them. On each dismissal, the SM2-encrypted value goes to the page
 * callback if the raw value matches the regex. onCreate() tells the page through jsAdjust with
 * 'begin' how tall the panel is, so the page can make room, and dismiss() sends 'end' with 0.
 */
package com.sz.yuanqu.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.misarel.safekb.api.InputListener;
import com.misarel.safekb.api.KbSettings;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.bean.KeyboardInfo;
import com.sz.yuanqu.health.config.AppSettings;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.util.ToastUtil;
import com.sz.yuanqu.health.view.SixPwdEditTextV2;
import com.sz.yuanqu.health.web.WebBridge;

public class SixPwdKeyboardDialog extends Dialog {

    private WebBridge jsBridge;
    private KeyboardInfo keyboardInfo;
    private Context context;
    private SixPwdEditTextV2 pwdEdit;

    String encryptKey = "04C6AECF5900C994111AA5932ADBA84311E0D5CF28ACA34B94F8B9B94955B2982DCCC350A81B072359515B7BB7FD2C2AB2C83EB8AB698F65B14FDD487B28DFE8C7";

    LinearLayout topView;
    boolean inputActive;

    public SixPwdKeyboardDialog(Context context, WebBridge jsBridge, final KeyboardInfo keyboardInfo) {
        // Theme_Panel gives a frameless window. The type num picks txtPwd2 and any other type
        // picks txtPwd1; the other view is hidden.
        super(context, android.R.style.Theme_Panel);
        super.setCanceledOnTouchOutside(true);
        inputActive = true;
        this.keyboardInfo = keyboardInfo;
        this.jsBridge = jsBridge;
        setContentView(R.layout.demo_trade_keyboard_v2);
        this.context = context;
        //获取两个键盘
        View view;
        if (TextUtils.equals("num", keyboardInfo.getType())) {
            pwdEdit = findViewById(R.id.txtPwd2);
            view = findViewById(R.id.txtPwd1);
        } else {
            pwdEdit = findViewById(R.id.txtPwd1);
            view = findViewById(R.id.txtPwd2);
        }
        view.setVisibility(View.GONE);
        pwdEdit.setVisibility(View.VISIBLE);

        // Encrypts input with SM2 using the key from ServiceUrls. minLength and maxLength must be
        // numeric strings, because Integer.parseInt throws otherwise.
        pwdEdit.init(KbSettings.CryptoType.SM2, ServiceUrls.ecKeySixPwd);
        pwdEdit.setInputListener(new InputListener() {
            @Override
            public void onClear() {
                // A clear with fewer characters than minLength shows the rule message. inputActive
                // is set true only in the constructor, so only the first clear dismisses the
                // dialog.
                if (pwdEdit.getText().length() < Integer.parseInt(keyboardInfo.getMinLength())) {
                    ToastUtil.getInstance().show(keyboardInfo.getRegexMsg());
                }
                if (inputActive) {
                    inputActive = false;
                    dismiss();
                }
            }

            @Override
            public void onTextChanged(CharSequence text, CharSequence cipher, int length, int max) {
                refreshPasswordDisplay();
                // Reaching maxLength, for example 6 characters with maxLength 6, closes the panel
                // at once, which sends the value to the page.
                if (pwdEdit.getText().length() == Integer.parseInt(keyboardInfo.getMaxLength())) {
                    dismiss();
                }
            }
        });

        this.findViewById(R.id.trade_dialog_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Rounds half away from zero: 301 px at density 2.0 gives 150.5 + 0.5 = 151.
     */
    public static int pxToDp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + (pxValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * @param isHeight true表示高否则为宽
     */
    public int measureView(View view, boolean isHeight) {
        if (view == null)
            return 0;
        // makeMeasureSpec(0, UNSPECIFIED) equals 0, so both specs let the view take its natural
        // size before it is read.
        if (isHeight) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0);
            return view.getMeasuredHeight();
        }
        view.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public void refreshPasswordDisplay() {
        // One mask character is added per typed character, so the page shows the length but not
        // the content.
        StringBuffer mask = new StringBuffer();
        for (int i = 0; i < pwdEdit.getText().length(); i++) {
            mask.append("●");
        }
        String jsp = "javascript:" + "function modifyText() {" +
                "document.getElementById('" + keyboardInfo.getPwdElementID() + "').value='" + mask + "'}";
        // The function is defined in one load and called in the next, so the order of these two
        // calls matters.
        jsBridge.sendLoadUrl(jsp);
        jsBridge.sendLoadUrl("javascript:modifyText();");
    }

    @Override
    public void dismiss() {
        // This runs for the hide button, the clear key and reaching maxLength alike. The page's
        // jsAdjust always gets 'end' with 0, even when the regex fails.
        super.dismiss();
        pwdEdit.clear();

        String regex = keyboardInfo.getRegexStr();
        if (pwdEdit.getRawValue().matches(regex)) {
            try {
                // The encrypted value is passed as a single-quoted string argument in the
                // JavaScript call.
                String jsp = "javascript:" + keyboardInfo.getJScallBack() + "(" + "\'" + pwdEdit.getEncValue() + "\'" + ")";
                jsBridge.sendLoadUrl(jsp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.getInstance().show(keyboardInfo.getRegexMsg());
        }

        String jsp = "javascript:" + keyboardInfo.getJsAdjust() + "(" + "'end','" + keyboardInfo.getPwdElementID() + "','0'" + ")";
        jsBridge.sendLoadUrl(jsp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(keyboardInfo.getMaxLength()))});
        if (!AppSettings.isDebug) {
            // Outside debug builds, FLAG_SECURE keeps the keyboard out of screenshots and screen
            // recordings.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        int[] keyboardSize = pwdEdit.getKeyboardSize();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.6f;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = keyboardSize[0];
        getWindow().setAttributes(lp);

        topView = findViewById(R.id.topView);

        // keyboardSize holds the width and then the height; the bottom padding adds the keyboard
        // height so the measured topView height covers it.
        topView.setPadding(0, 0, 0, keyboardSize[1]);
        int topViewHeight = measureView(topView, true);
        // The height is sent to the page in dp, so 900 px at density 3.0 gives 300.
        int topViewHeightDp = pxToDp(context, topViewHeight);
        String jsp = "javascript:" + keyboardInfo.getJsAdjust() + "(" + "'begin','" + keyboardInfo.getPwdElementID() + "','" + topViewHeightDp + "'" + ")";
        jsBridge.sendLoadUrl(jsp);
    }

    @Override
    public void show() {
        super.show();
        // Each show re-applies the length limit and re-enables input.
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(keyboardInfo.getMaxLength()))});
        pwdEdit.setInputEnabled(true);
    }
}
