/*
 * Non-focusable panel dialog that shows a key's content description in a large label just above
 * the key. showAbove reads the key's on-screen bounds, positions the window from the bottom-left
 * corner, and picks the left, right or centre background by how close the key is to an edge. The
 * label's tag remembers the last key shown, so repeat calls for it while showing do nothing.
 */
package com.misarel.safekb.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.misarel.safekb.KbResources;

public class PopupTip extends Dialog {

    /**
     * Reused by each showAbove call to hold the key's global visible rectangle.
     */
    private Rect bounds = new Rect();

    private TextView label;

    private Drawable left;
    private Drawable center;
    private Drawable right;
    private DisplayMetrics metrics;

    public PopupTip(Context context) {
        super(context, android.R.style.Theme_Panel);
        super.setCancelable(true);
        super.setCanceledOnTouchOutside(true);

        this.metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        // Bottom-left gravity makes x an offset from the left edge and y an offset up from the
        // bottom edge.
        attrs.gravity = Gravity.BOTTOM | Gravity.LEFT;
        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        super.getWindow().setAttributes(attrs);
        // 禁止dialog截获焦点
        super.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        this.label = new TextView(context);
        this.label.setGravity(Gravity.CENTER);
        this.label.setPadding(0, 0, 0, 0);
        this.label.setTextColor(Color.BLACK);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
        super.setContentView(this.label);

        this.center = context.getResources().getDrawable(KbResources.DrawableRes.misarel_kb_img_bg_pop_center);
        this.left = context.getResources().getDrawable(KbResources.DrawableRes.misarel_kb_img_bg_pop_left);
        this.right = context.getResources().getDrawable(KbResources.DrawableRes.misarel_kb_img_bg_pop_right);
    }

    /** 在指定的控件上做一个弹窗 */
    public void showAbove(View v) {
        if (this.label.getTag() == v && super.isShowing()) {
            return;
        }
        CharSequence contentDescription = v.getContentDescription();
        if (contentDescription == null) {
            return;
        }
        // Null or blank descriptions show nothing.
        if (contentDescription.toString().trim().equals("")) {
            return;
        }
        v.getGlobalVisibleRect(this.bounds);
        if (super.isShowing()) {
            // Dismissed before the new position is applied, then shown again below.
            super.dismiss();
        }

        this.label.setText(contentDescription);

        WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
        // With root height 1920, key bottom 1800 and density 3, y is 117, so the popup's lower
        // edge sits 3 px below the key's bottom and it extends upward.
        attrs.y = v.getRootView().getHeight() - this.bounds.bottom - (int) this.metrics.density;
        attrs.width = v.getWidth() + (this.center.getIntrinsicWidth() / 2);
        // A key within a quarter of the left image's width from the left edge is aligned left with
        // a 5 px shift. A key near the right edge, tested against the centre image's width, is
        // right-aligned. Otherwise it is centred, so centerX 500 and width 140 give x = 430.
        if (this.bounds.left < this.left.getIntrinsicWidth() / 4) {
            attrs.x = this.bounds.left - 5;
            this.label.setBackgroundDrawable(this.left);
        } else if (v.getRootView().getWidth() - this.bounds.right < this.center.getIntrinsicWidth() / 4) {
            attrs.x = (this.bounds.right - attrs.width) + 5;
            this.label.setBackgroundDrawable(this.right);
        } else {
            attrs.x = this.bounds.centerX() - (attrs.width / 2);
            this.label.setBackgroundDrawable(this.center);
        }

        super.getWindow().setAttributes(attrs);
        super.show();

        this.label.setTag(v);
    }

}
