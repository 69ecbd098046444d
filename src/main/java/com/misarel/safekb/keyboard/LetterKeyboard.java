/*
 * Letter page with a shift key. The uppercase and lowercase key strings are each 26 letters plus a
 * trailing space, built through KeyShuffler with the random flag and cached in the page state. The
 * shift view's selected flag decides which case is shown. A click on shift switches the case for
 * one letter, and the next typed key returns the page to lowercase. A long press switches the case
 * without that automatic return.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.safekb.KbResources;

public class LetterKeyboard extends KeyboardPage { // 字母(小写/大写)

    /**
     * Set by a shift click, so the next typed key restores lowercase.
     */
    private boolean shiftPending = false;

    public LetterKeyboard(PasswordKeyboard parent) {
        super(parent, KbResources.LayoutRes.misarel_kb_layout_letter);
    }

    private void applyCase(boolean reset) {
        String upperKeys = state.getString("mUppercaseKeys");
        if (TextUtils.isEmpty(upperKeys)) {
            // The trailing space makes 27 characters, and the last one becomes the space key on
            // the 27th input.
            upperKeys = KeyShuffler.shuffle("QWERTYUIOPASDFGHJKLZXCVBNM", keyboard.viewAttr.isRandom()) + " ";
            state.putString("mUppercaseKeys", upperKeys);
        }

        String lowerKeys = state.getString("mLowercaseKeys");
        if (TextUtils.isEmpty(lowerKeys)) {
            lowerKeys = KeyShuffler.shuffle("qwertyuiopasdfghjklzxcvbnm", keyboard.viewAttr.isRandom()) + " ";
            state.putString("mLowercaseKeys", lowerKeys);
        }

        View shiftSwitch = findViewById(KbResources.IdRes.misarel_kb_id_key_switch_shift);
        // reset true forces lowercase, while false toggles the current case.
        shiftSwitch.setSelected(reset ? false : !shiftSwitch.isSelected()); // 无需调用onClick事件

        boolean upper = shiftSwitch.isSelected();
        super.setKeys(upper ? upperKeys.toCharArray() : lowerKeys.toCharArray());
    }

    @Override
    protected void reset() {
        super.reset();

        ViewGroup row = findViewById(KbResources.IdRes.misarel_kb_id_group_1);
        for (int i = 0; i < row.getChildCount(); i++) {
            super.register(row.getChildAt(i));
        }

        row = findViewById(KbResources.IdRes.misarel_kb_id_group_2);
        for (int i = 0; i < row.getChildCount(); i++) {
            super.register(row.getChildAt(i));
        }

        row = findViewById(KbResources.IdRes.misarel_kb_id_group_3);
        for (int i = 0; i < row.getChildCount(); i++) {
            super.register(row.getChildAt(i));
        }

        row = findViewById(KbResources.IdRes.misarel_kb_id_group_4);
        for (int i = 0; i < row.getChildCount(); i++) {
            super.register(row.getChildAt(i));
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyCase(true); // 恢复默认
    }

    @Override
    public void onClick(View view) {
        // The super call types the character first, in the current case, before the case is
        // reverted below.
        super.onClick(view);
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_switch_shift) {
            applyCase(false);
            shiftPending = true;
            return;
        }
        // 如果有一次有效符号点击，后面需要shift键恢复..
        if (isFilled(view) && shiftPending) {
            applyCase(true);
            shiftPending = false;
            return;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true means no click follows, so the case toggles once and, with no pending
        // reset, stays until shift is used again.
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_switch_shift) {
            applyCase(false);
            shiftPending = false;
            return true;
        }
        return super.onLongClick(view);
    }
}
