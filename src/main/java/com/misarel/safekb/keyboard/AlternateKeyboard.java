/*
 * Digit page of the keyboard. reset registers the children of four row groups. Once the page is
 * attached, it fills the input keys with the eleven characters of "123456789X0", run through
 * KeyShuffler with the random flag. The order is cached in the page state, so reattaching reuses
 * it until the state is cleared. The enlarged key tip is always off on this page.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.safekb.KbResources;

public class AlternateKeyboard extends KeyboardPage { // 数字&字母

    public AlternateKeyboard(PasswordKeyboard parent) {
        super(parent, KbResources.LayoutRes.misarel_kb_layout_identity);
    }

    private void loadKeys() {
        // Read from the state first, so repeated attachments keep the same order until the state
        // is cleared.
        String keys = state.getString("mNumKeys");
        if (TextUtils.isEmpty(keys)) {
            keys = KeyShuffler.shuffle("123456789X0", keyboard.viewAttr.isRandom());
            state.putString("mNumKeys", keys);
        }
        super.setKeys(keys.toCharArray());
    }

    @Override
    protected void reset() {
        super.reset();

        // Registration runs row 1 to row 4, each left to right, and this order decides which key
        // receives which character.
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
    protected boolean shouldShowPopup(View view) {
        // This override disables tips whatever the popWindow setting says.
        return false;// 不显示放大键位
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setKeys fills only views already registered as inputs, so reset must have run before
        // attachment for any keys to show.
        loadKeys();
    }
}
