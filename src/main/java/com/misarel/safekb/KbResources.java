/*
 * Groups the resource ids the keyboard uses into nested holders by type: view ids, layouts,
 * drawables and a raw sound. Each constant copies the same-named field of the imported R class. A
 * resource that is renamed or removed in the app therefore breaks compilation here, not at run
 * time.
 */
package com.misarel.safekb;

import com.sz.yuanqu.health.R;

/**
 * 键盘使用的资源id，取自应用的R
 */
public class KbResources {

    /**
     * View ids: the dialog title bar, title, hide control and frame, four key groups, and the OK,
     * delete, shift and page-switch keys.
     */
    public static class IdRes {
        public static final int misarel_kb_id_dialog_titlebar = R.id.misarel_kb_id_dialog_titlebar;
        public static final int misarel_kb_id_dialog_title = R.id.misarel_kb_id_dialog_title;
        public static final int misarel_kb_id_dialog_hide = R.id.misarel_kb_id_dialog_hide;
        public static final int misarel_kb_id_dialog_frame = R.id.misarel_kb_id_dialog_frame;
        public static final int misarel_kb_id_group_1 = R.id.misarel_kb_id_group_1;
        public static final int misarel_kb_id_group_2 = R.id.misarel_kb_id_group_2;
        public static final int misarel_kb_id_group_3 = R.id.misarel_kb_id_group_3;
        public static final int misarel_kb_id_group_4 = R.id.misarel_kb_id_group_4;
        public static final int misarel_kb_id_key_ok = R.id.misarel_kb_id_key_ok;
        public static final int misarel_kb_id_key_delete = R.id.misarel_kb_id_key_delete;
        public static final int misarel_kb_id_key_switch_shift = R.id.misarel_kb_id_key_switch_shift;
        public static final int misarel_kb_id_key_switch_kb_letter = R.id.misarel_kb_id_key_switch_kb_letter;
        public static final int misarel_kb_id_key_switch_kb_sign = R.id.misarel_kb_id_key_switch_kb_sign;
        /**
         * The only id in this set without the misarel_kb prefix.
         */
        public static final int Space_title = R.id.Space_title;
    }

    /**
     * One dialog layout and four page layouts: letter, sign, num and identity.
     */
    public static class LayoutRes {
        public static final int misarel_kb_layout_dialog = R.layout.misarel_kb_layout_dialog;
        public static final int misarel_kb_layout_letter = R.layout.misarel_kb_layout_letter;
        public static final int misarel_kb_layout_sign = R.layout.misarel_kb_layout_sign;
        public static final int misarel_kb_layout_num = R.layout.misarel_kb_layout_num;
        public static final int misarel_kb_layout_identity = R.layout.misarel_kb_layout_identity;
    }

    /**
     * Three popup backgrounds, one each for left, center and right.
     */
    public static class DrawableRes {
        public static final int misarel_kb_img_bg_pop_left = R.drawable.misarel_kb_img_bg_pop_left;
        public static final int misarel_kb_img_bg_pop_center = R.drawable.misarel_kb_img_bg_pop_center;
        public static final int misarel_kb_img_bg_pop_right = R.drawable.misarel_kb_img_bg_pop_right;
    }

    public static class RawRes {
        /** 按键音 */
        public static final int misarel_kb_voice_key_press = R.raw.misarel_kb_voice_key_press;
    }
}
