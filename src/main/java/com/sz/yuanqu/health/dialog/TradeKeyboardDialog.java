/*
 * Bottom-anchored dialog hosting a PwdEditText secure keyboard that passes an encrypted password
 * to a web page. The constructor sets the field up for SM2 with ServiceUrls.ecKey and submits as
 * soon as the entered length reaches the maximum. Submission passes getEncValue() into
 * curView.triggerInput through the WebBridge and then dismisses. Each dismiss clears the field and
 * show() re-enables input, so the same dialog can be shown again. onCreate sizes the window from
 * the keyboard's reported size and dims what lies behind it.
 */
package com.sz.yuanqu.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.misarel.safekb.api.PwdEditText;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.web.WebBridge;

public class TradeKeyboardDialog extends Dialog {
    private PwdEditText pwdEditText;
    String publicKey = "04EFCE4C3FA622E1B48D9D553BA8F31380541DC8A2FBC8F97EBD6967C5E5DDA66689957BB2CE33D1B8B0242F7E664514F65D75C34B1A78D3D8224AC9E4DDE6CAD4";

    public TradeKeyboardDialog(Context context, final WebBridge webBridge, final String password) {
        super(context, android.R.style.Theme_Panel);
        super.setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_trade_keyboard);
        pwdEditText = findViewById(R.id.txtPwd1);
        // Sets SM2 with ServiceUrls.ecKey as the encryption whose output getEncValue later
        // returns.
        pwdEditText.init(com.misarel.safekb.api.KbSettings.CryptoType.SM2, ServiceUrls.ecKey);
        pwdEditText.setInputListener(new com.misarel.safekb.api.InputListener() {
            @Override
            public void onClear() {

            }

            @Override
            public void onTextChanged(CharSequence text, CharSequence cipher, int length, int max) {
                // 输入满位后提交
                if (length == max) {
                    submitEncryptedPassword(webBridge, password);
                }
            }
        });
        findViewById(R.id.trade_dialog_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The encrypted value is read before dismiss(), because dismiss() clears the field. The value
     * is placed inside a single-quoted JavaScript string literal.
     */
    public void submitEncryptedPassword(WebBridge webBridge, String password) {
        webBridge.sendLoadUrl("javascript:curView.triggerInput('" + pwdEditText.getEncValue() + "')");
        dismiss();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here means every way of closing, including an outside touch and the hide
        // button, wipes the entered input.
        pwdEditText.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keyboardSize[0] becomes the window width and keyboardSize[1] the bottom padding of
        // topView.
        int[] keyboardSize = pwdEditText.getKeyboardSize();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Dims what lies behind to 60%; this only takes effect because FLAG_DIM_BEHIND was added
        // above.
        params.dimAmount = 0.6f;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = keyboardSize[0];
        getWindow().setAttributes(params);
        findViewById(R.id.topView).setPadding(0, 0, 0, keyboardSize[1]);
    }

    @Override
    public void show() {
        super.show();
        // Input is re-enabled on every show.
        pwdEditText.setInputEnabled(true);
    }

}
