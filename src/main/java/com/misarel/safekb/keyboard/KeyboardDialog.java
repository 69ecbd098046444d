/*
 * Hosts the PasswordKeyboard view in a non-focusable panel dialog and shifts the screen content so
 * the bound input field stays visible. init walks from the bound view up to the topmost ancestor
 * below the root and records its scroll and padding. show then either grows that view's bottom
 * padding, when a ScrollView was found on the way up, or scrolls it by how far the field's bottom
 * lies below the dialog's top. dismiss restores the recorded scroll and padding. Until init's
 * posted runnable has run, topView is null, and the adjust and reset calls end in their catch
 * blocks, which only log.
 */
package com.misarel.safekb.keyboard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.misarel.safekb.api.WindowHelper;
import com.misarel.safekb.support.SafeKBLog;

public class KeyboardDialog extends Dialog {

    private PasswordKeyboard keyboard = null;

    private View topView = null;

    private int scrollX, scrollY;

    private int paddingLeft, paddingTop;

    private int paddingRight, paddingBottom;

    /**
     * Stays -1 until init's runnable runs. It is set to 0 when that run starts, to 1 if any
     * ancestor is a ScrollView, and back to -1 on error.
     */
    private int scrollMode = -1; // 0=unknown,1=support,-1=unsupport

    public KeyboardDialog(PasswordKeyboard keyboard) {
        super(keyboard.getContext(), android.R.style.Theme_Panel);

        // Touching outside the dialog cancels it.
        super.setCanceledOnTouchOutside(true);

        Window window = super.getWindow();
        // The panel does not take focus, so key focus stays with the app window underneath.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Must be set before onCreate or show, which both use keyboard.
        this.keyboard = keyboard; // Very Important!!!
        WindowHelper.openSecurity(super.getWindow());
        super.setContentView(keyboard, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void init() {
        if (keyboard.bindView == null) {
            return;
        }
        // Posting defers the walk until the bound view's message queue reaches it, instead of
        // walking the hierarchy during the call.
        keyboard.bindView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    scrollMode = 0;
                    View rootParent = keyboard.bindView.getRootView();
                    ViewParent topParent = keyboard.bindView.getParent();
                    // The loop stops at the root, so topView ends up as the last View ancestor
                    // below the root. If there is no such ancestor, the reads that follow throw
                    // and the catch block resets the state.
                    while (topParent instanceof View && topParent != rootParent) {
                        topView = (View) topParent;
                        if (topParent instanceof ScrollView) {
                            scrollMode = 1;
                        }
                        topParent = topParent.getParent();
                    }
                    scrollX = topView.getScrollX();
                    scrollY = topView.getScrollY();

                    paddingLeft = topView.getPaddingLeft();
                    paddingTop = topView.getPaddingTop();
                    paddingRight = topView.getPaddingRight();
                    paddingBottom = topView.getPaddingBottom();
                    SafeKBLog.info("ViewDisplay.init()->Success, mTopView=" + topView);
                } catch (Exception e) {
                    scrollMode = -1;
                    topView = null;
                    SafeKBLog.error("ViewDisplay.init()->Error", e);
                }
            }
        });
    }

    public void adjustPan(int offset) {
        try {
            // The offset is added to the recorded scrollY, not the current one, so calls do not
            // accumulate. For example, a recorded 100 with offset 40 scrolls to 140 every time.
            int scrollY = this.scrollY + offset;
            topView.scrollTo(scrollX, scrollY);
            SafeKBLog.info("ViewDisplay.adjustPan(" + offset + ")->Success, realScrollY=" + scrollY);
        } catch (Exception e) {
            SafeKBLog.error("ViewDisplay.adjustPan(" + offset + ")->Error", e);
        }
    }

    // 底部padding既非初始值也非目标值时, 每50ms重试, 最多cnt次
    public void adjustResize(final int mHeight, final int cnt) {
        // For example, with an initial padding of 20 and a height of 600, the target is 620. If
        // the current padding is 300, which is neither value, the call retries in 50 ms with cnt -
        // 1. Once cnt reaches 0, or the padding matches either value, it sets 620.
        try {
            final int newHeight = paddingBottom + mHeight;
            if (cnt > 0 && topView.getPaddingBottom() != paddingBottom && topView.getPaddingBottom() != newHeight) {
                SafeKBLog.info("ViewDisplay.adjustResize(mHeight=" + mHeight + ",cnt=" + cnt + ")->Retry"
                        + ", initHeight=" + paddingBottom
                        + "; oldHeight=" + topView.getPaddingBottom()
                        + ", newHeight=" + newHeight);
                topView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustResize(mHeight, cnt - 1);
                    }
                }, 50);
                return;
            }
            SafeKBLog.info("ViewDisplay.adjustResize(mHeight=" + mHeight + ",cnt=" + cnt + ")->Success"
                    + ", initHeight=" + paddingBottom
                    + "; oldHeight=" + topView.getPaddingBottom()
                    + ", newHeight=" + newHeight);
            topView.setPadding(paddingLeft, paddingTop, paddingRight, newHeight);
        } catch (Exception e) {
            SafeKBLog.error("ViewDisplay.adjustResize(mHeight=" + mHeight + ",cnt=" + cnt + ")->Error", e);
        }
    }

    /**
     * true => 表示使用topView的padding..<br>
     * false => 表示滚动topView<br>
     */
    public boolean isScrollView() {
        return (scrollMode == 1);
    }

    public void reset() {
        try {
            topView.scrollTo(scrollX, scrollY);
            topView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            SafeKBLog.info("ViewDisplay.reset()->Success");
        } catch (Exception e) {
            SafeKBLog.error("ViewDisplay.reset()->Error", e);
        }
    }

    public void resizeWindow() {
        final View decorView = this.getWindow().getDecorView();
        final View rootView = (keyboard.bindView == null) ? null : keyboard.bindView.getRootView();
        if (decorView == null || rootView == null) {
            return;
        }
        // A zero delay still runs the check as a later message, after show has returned.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScrollView()) {
                    // 正常处理-ScrollView
                    adjustResize(decorView.getMeasuredHeight(), 50);
                    return;
                }
                // 绑定控件的位置
                int[] bindLocation = new int[2];
                keyboard.bindView.getLocationOnScreen(bindLocation); // 绑定控件的位置..
                if (bindLocation == null || bindLocation.length != 2) {
                    return;
                }
                // A non-positive y is treated as not yet placed, and nothing is moved.
                if (bindLocation[1] <= 0) {
                    return;
                }
                // 窗口的最终位置(y坐标)
                int[] locations = new int[2];
                decorView.getLocationOnScreen(locations);
                if (locations == null || locations.length != 2) {
                    return;
                }
                if (locations[1] <= 0) {
                    return;
                }
                int windowLoc = locations[1];
                int bindBottom = bindLocation[1] + keyboard.bindView.getMeasuredHeight();
                // If the field's bottom is at 900 and the dialog's top at 700, the offset is 200
                // and the content scrolls up by 200. If the field's bottom is at 500, the offset
                // is -200, it is clamped to 0, and nothing moves.
                int offset = bindBottom - windowLoc; // 正值刚好-position,
                // 负值还有剩余空间
                if (offset < 0)
                    offset = 0; // 如果不需要- 则表示不需要Pan..
                SafeKBLog.info("resizeWindow(bindViewY=" + bindBottom
                        + "; dialogY=" + windowLoc + "; offset=" + offset + ")");
                if (offset > 0) {
                    adjustPan(offset);
                }
            }
        }, 0);
    }

    @Override
    public void dismiss() {
        // The layout is restored before the window goes away, so the content does not stay
        // shifted.
        reset(); // 恢复界面的原有布局
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are built here, which is why the constructor must assign keyboard before anything
        // calls onCreate.
        keyboard.initPages(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
        resizeWindow();
    }
}
