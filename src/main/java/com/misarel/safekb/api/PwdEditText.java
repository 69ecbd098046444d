/*
 * Edit field that owns a PasswordKeyboard in place of the system input method. The constructor
 * builds the keyboard, configures its ViewAttr from the layout attributes and turns off soft
 * input. Call init before getEncValue, because the algorithm and public key it stores are handed
 * to the keyboard's encrypt. A touch-up on an enabled field, or setInputEnabled(true), activates
 * the keyboard and clears earlier input when textAutoClean is set.
 */
package com.misarel.safekb.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.misarel.safekb.keyboard.PasswordKeyboard;

/**
 * 安全键盘的输入框：系统软键盘不弹出，触摸或setInputEnabled(true)时弹出PasswordKeyboard。
 * 键盘属性取自布局中ViewAttr命名空间(http://www.misarel.mobile)的属性。
 */
@SuppressLint("AppCompatCustomView")
public class PwdEditText extends EditText {

    private final PasswordKeyboard keyboard;

    private InputListener inputListener;

    private KbSettings.CryptoType cryptoType;

    private String publicKey;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboard = new PasswordKeyboard(context, this);
        keyboard.viewAttr.configure(context, ViewAttr.fromAttributeSet(attrs), true);
        WindowHelper.disableSoftInput(this);
    }

    /** 导出密文的算法与服务端公钥 */
    public void init(KbSettings.CryptoType type, String publicKeyHex) {
        this.cryptoType = type;
        this.publicKey = publicKeyHex;
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public InputListener getInputListener() {
        return inputListener;
    }

    public String getRawValue() {
        return keyboard.getRawValue();
    }

    /** 按init给出的算法与公钥加密后的值 */
    public String getEncValue() {
        // Until init runs, both the type and the key passed here are null.
        return keyboard.encrypt(cryptoType, new String[]{publicKey});
    }

    /** 收起键盘；已输入内容按textAutoClean在下次弹出时清除 */
    public void clear() {
        keyboard.hide();
    }

    public void setInputEnabled(boolean enabled) {
        setEnabled(enabled);
        if (enabled) {
            requestFocus();
            keyboard.setActive(keyboard.viewAttr.isTextAutoClean());
        }
    }

    /** 键盘的宽和高 */
    public int[] getKeyboardSize() {
        return keyboard.getMeasuredSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default handling runs first, so focus and cursor still work as in a plain edit field.
        // The keyboard opens only on ACTION_UP, once per tap.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            keyboard.setActive(keyboard.viewAttr.isTextAutoClean());
        }
        return handled;
    }
}
