/*
 * Numeric page of the password keyboard: on reset it registers every child of its four key groups
 * with the page base, it never shows key popups, and on attach it hands setKeys the digits in an
 * order kept in state under mNumKeys.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.safekb.KbResources;

/** 数字键盘 */
public class NumberKeyboard extends KeyboardPage {

    /**
     * The layout must contain groups 1 to 4, because reset reads each of them without a null
     * check.
     */
    public NumberKeyboard(PasswordKeyboard parent) {
        super(parent, KbResources.LayoutRes.misarel_kb_layout_num);
    }

    @Override
    protected boolean shouldShowPopup(View v) {
        // 数字键盘，不需要弹出提示信息
        return false;
    }

    @Override
    protected void reset() {
        super.reset();

        ViewGroup group_1 = findViewById(KbResources.IdRes.misarel_kb_id_group_1);
        for (int n = 0; n < group_1.getChildCount(); n++) {
            super.register(group_1.getChildAt(n));
        }
        ViewGroup group_2 = findViewById(KbResources.IdRes.misarel_kb_id_group_2);
        for (int n = 0; n < group_2.getChildCount(); n++) {
            super.register(group_2.getChildAt(n));
        }
        ViewGroup group_3 = findViewById(KbResources.IdRes.misarel_kb_id_group_3);
        for (int n = 0; n < group_3.getChildCount(); n++) {
            super.register(group_3.getChildAt(n));
        }
        ViewGroup group_4 = findViewById(KbResources.IdRes.misarel_kb_id_group_4);
        for (int n = 0; n < group_4.getChildCount(); n++) {
            super.register(group_4.getChildAt(n));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //
        // 在第一次打开时生成数字顺序并保存，之后沿用同一个顺序
        //
        String keys = state.getString("mNumKeys");
        // TextUtils.isEmpty is true for both null and an empty string, so a missing entry triggers
        // generation.
        if (TextUtils.isEmpty(keys)) {
            // With random off the order stays 1234567890; with it on it might be 7305196284, and
            // the stored string is what each later attach uses.
            keys = KeyShuffler.shuffle("1234567890", keyboard.viewAttr.isRandom());
            state.putString("mNumKeys", keys);
        }
        super.setKeys(keys.toCharArray());
    }
}
