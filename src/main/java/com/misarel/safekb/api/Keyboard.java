/*
 * Abstract base for a secure keyboard view bound to one PwdEditText. Subclasses implement show,
 * hide, encryption and raw-value access. After each edit they call notifyTextChanged, which
 * updates the OK key and passes the text, cipher and counts to the field's InputListener.
 * notifyClear reports a cancel. bindView starts as the field itself. dispatchNativeKB swaps pages
 * inside a container, and getMeasuredSize sizes the keyboard from the screen width.
 */
package com.misarel.safekb.api;

import android.content.Context;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.misarel.safekb.keyboard.KeyboardPage;

/**
 * 安全键盘的基类：持有键盘设置(ViewAttr)与绑定的输入框，向输入框的InputListener通知变化。
 */
public abstract class Keyboard extends FrameLayout {

    /** 键盘设置 */
    public final ViewAttr viewAttr = new ViewAttr();

    protected PwdEditText editText;

    /** 键盘弹出时需要保持可见的控件 */
    public View bindView;

    protected InputMethodManager inputMethodManager;

    public Keyboard(Context context, PwdEditText editText) {
        super(context);
        this.editText = editText;
        this.bindView = editText;
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public abstract void hide();

    public abstract void setActive(boolean clearWhenShow);

    /** 确定键是否可用 */
    protected abstract void setOkEnabled(boolean enabled);

    public abstract String encrypt(KbSettings.CryptoType type, String[] params);

    protected abstract void refresh();

    public abstract String getRawValue();

    public abstract void setRawValue(CharSequence plain);

    /**
     * OK is enabled only when at least one character is entered. The plain buffer is accepted but
     * not passed to the listener.
     */
    protected void notifyTextChanged(Editable text, String cipher, StringBuffer plain, int length, int maxLength) {
        setOkEnabled(length > 0);
        InputListener listener = editText.getInputListener();
        if (listener != null) {
            listener.onTextChanged(text, cipher, length, maxLength);
        }
    }

    protected void notifyClear() {
        InputListener listener = editText.getInputListener();
        if (listener != null) {
            listener.onClear();
        }
    }

    /** 在frameId的容器中显示第index页 */
    protected void dispatchNativeKB(KeyboardPage[] pages, int frameId, int index) {
        // frameId must name a container inside this view. Removing the current page first leaves
        // one page shown and detaches it, so the same page object can be added again later.
        ViewGroup frame = findViewById(frameId);
        frame.removeAllViews();
        frame.addView(pages[index]);
    }

    /** {屏幕宽度, 宽度 × 高宽比} */
    public int[] getMeasuredSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen with ratio 0.5 gives {1080, 540}. The cast drops any
        // fraction.
        return new int[]{dm.widthPixels, (int) (dm.widthPixels * viewAttr.getRatio())};
    }
}
