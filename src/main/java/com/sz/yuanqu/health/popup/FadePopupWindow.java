/*
 * A PopupWindow that fades the host Activity window's alpha down while the popup is shown and back
 * up when it is dismissed. A subclass must call init once with an Activity context. init hides the
 * soft keyboard, sizes the popup to full width, looks up an animation style by name and installs a
 * dismiss listener. showAtBottom then anchors the popup to the decor view and starts the fade
 * down. dimBackground and restoreBackground share one ValueAnimator field, and each runs a 300 ms
 * change of window alpha between 1 and 0.5.
 */
package com.sz.yuanqu.health.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

public class FadePopupWindow extends PopupWindow {
    private ValueAnimator animator;
    private OnDismissCallback dismissCallback;
    private boolean dismissed;
    private Context context;

    /**
     * Leaves context null, so any Activity cast would throw a NullPointerException until init has
     * run.
     */
    public FadePopupWindow() {
    }

    public void showAtBottom() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dimming starts after showAtLocation, so the fade runs while the popup is already
        // visible.
        dimBackground();
    }

    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // The alpha is set on the Activity's window, not on the popup, so it is the content behind
        // the popup that fades.
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);

        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void init(Context context) {
        this.context = context;
        // Wrapped so that an exception from hiding the keyboard, such as a failed Activity cast,
        // is only printed and the rest of the setup still runs.
        try {
            hideKeyboard(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x7f000000));

        // Resolves a style named PopupWindowAnimation in the app package at runtime, and
        // getIdentifier returns 0 when no such style exists.
        int windowAnimation = ((Activity) context).getApplication().getResources().getIdentifier("PopupWindowAnimation", "style", context.getPackageName());
        setAnimationStyle(windowAnimation);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

                // Runs on every dismissal, whatever caused it, so the Activity window always
                // starts fading back to full opacity.
                restoreBackground();
                if (dismissCallback != null && !dismissed) {
                    dismissed = false;
                    dismissCallback.onDismiss();
                }
            }
        });

    }


    protected void dimBackground() {
        // end() jumps a running fade to its final value, so two animators never write the alpha at
        // the same time.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        // Each frame passes the current value, which moves from 1 toward 0.5, to setWindowAlpha.
        animator = ValueAnimator.ofFloat(1, 0.5f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        animator.start();
    }

    public void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null)
            return;
        // Hiding needs the window token of the currently focused view, so nothing happens when the
        // Activity has no focus.
        if (inputManager.isActive()
                && ((Activity) context).getCurrentFocus() != null)
            inputManager
                    .hideSoftInputFromWindow((((Activity) context))
                            .getCurrentFocus().getWindowToken(), 0);
    }


    public void restoreBackground() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        // This is dimBackground in reverse, from 0.5 back to 1. The FLAG_DIM_BEHIND flag added by
        // setWindowAlpha stays set.
        animator = ValueAnimator.ofFloat(0.5f, 1);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        animator.start();
    }

    public interface OnDismissCallback {
        void onDismiss();
    }
}
