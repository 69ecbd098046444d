/*
 * Symbol page of the password keyboard: reset registers every child of its four key groups, and
 * the shift key swaps between two symbol sets, each shuffled once and kept in state. Each attach
 * starts on the lower set, and each shift click flips it.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.safekb.KbResources;

/** 符号键盘 */
public class SignKeyboard extends KeyboardPage {

    public SignKeyboard(PasswordKeyboard parent) {
        super(parent, KbResources.LayoutRes.misarel_kb_layout_sign);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //
        // 每次显示时重置到小写键位
        //
        toggleShift(true);
    }

    @Override
    protected void reset() {
        super.reset();
        // Each of the four groups must exist in the layout, since each is read without a null
        // check.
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

    /**
     * 切换或重置符号键盘的大小写键位
     *
     * @param reset true = 重置到小写模式，false = 在大小写模式之间切换
     *              如果大小写的顺序已经确定，则直接使用，否则要生成顺序
     */
    private void toggleShift(boolean reset) {
        //
        // 如果两个大小写顺序还没生成，先生成顺序
        // 生成后把大小写顺序值保存，之后沿用
        //
        String capital = this.state.getString("mUpperSignKeys");
        // The space is appended after shuffling, so it always ends up as the last key whatever the
        // order.
        if (TextUtils.isEmpty(capital)) {
            String keys = "[]{}#%^*+=_-\\|~<>\u20ac\u00a3\u2022.,?!'";
            capital = KeyShuffler.shuffle(keys, keyboard.viewAttr.isRandom());
            capital = capital + " ";// 固定添加一个空格
            this.state.putString("mUpperSignKeys", capital);
        }
        String lower = this.state.getString("mLowerSignKeys");
        if (TextUtils.isEmpty(lower)) {
            String keys = "1234567890-/:;()$&@\".,?!'";
            lower = KeyShuffler.shuffle(keys, keyboard.viewAttr.isRandom());
            lower = lower + " ";// 固定添加一个空格
            this.state.putString("mLowerSignKeys", lower);
        }
        TextView shift = findViewById(KbResources.IdRes.misarel_kb_id_key_switch_shift);
        // Reset forces the unselected state; otherwise selection flips. Selected means the capital
        // set with label "123", unselected the lower set with label "#+=".
        shift.setSelected(reset ? false : !shift.isSelected());
        shift.setText(shift.isSelected() ? "123" : "#+=");
        super.setKeys((shift.isSelected() ? capital : lower).toCharArray());
        // The base attach step runs again after the keys are set, both from onAttachedToWindow and
        // from every shift click.
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // The base page handles the click first; only the shift key then triggers a toggle.
        super.onClick(v);
        if (v.getId() == KbResources.IdRes.misarel_kb_id_key_switch_shift) {
            toggleShift(false);
        }
    }

}
