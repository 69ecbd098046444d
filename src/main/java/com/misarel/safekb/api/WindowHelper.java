/*
 * Static helpers for the secure keyboard and its bound input field. They set up the keyboard
 * window, stop an EditText from raising the system soft keyboard or its copy/paste menus, place
 * the cursor only after checking the range, and style keys according to a ViewAttr. applyStyle is
 * the entry point for key views: it first flattens backgrounds and text colours, then scales the
 * text. The only state kept is each view's original text size, stored in a view tag so that
 * repeated scaling does not compound.
 */
package com.misarel.safekb.api;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.misarel.safekb.support.SafeKBLog;

import java.lang.reflect.Method;

public class WindowHelper {

    /**
     * 重设EditText控件的光标位置
     */
    public static void setCursor(Editable text, int selectionEnd) {
        // Places a collapsed cursor. An out-of-range position falls back to the end of the text.
        setSelection(text, selectionEnd, selectionEnd);
    }

    /**
     * 重新样式
     */
    public static void applyStyle(View view, ViewAttr attr) {
        resetStyle(view, attr);
        applyTextScale(view, attr);
    }

    /**
     * FLAG_SECURE
     */
    public static void openSecurity(Window window) {
        SafeKBLog.info("WindowHelper.openSecurity(" + window + ")");
        if (window == null) {
            return;
        }
        // Below API 14 the method returns without touching the window. FLAG_SECURE is added only
        // when KbSettings reports screenshots as disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // 禁止系统自动截屏
        if (KbSettings.isScreenshotDisabled()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 禁止显示软键盘
     */
    public static void disableSoftInput(EditText input) {
        // 禁用软键盘
        input.setFocusable(true);
        // Focus and the cursor stay enabled so the field still shows where typed characters go.
        // Only the system keyboard is suppressed.
        input.setFocusableInTouchMode(true);
        input.setCursorVisible(true);
        // 阻止—显示软键盘
        try {
                // Below API 11, a null input type keeps the system keyboard away. Newer levels
                // call the method by reflection with false, and the method name depends on the API
                // level. Any exception is printed and ignored, and the field keeps its default
                // soft-input behaviour.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    input.setInputType(InputType.TYPE_NULL);
                } else {
                    String methodName;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        methodName = "setShowSoftInputOnFocus";
                    else
                        methodName = "setSoftInputShownOnFocus";
                    Method method = EditText.class.getMethod(methodName, Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(input, false);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Long-click is turned off, and the callbacks below refuse every action mode, so the
        // selection menus never open. The insertion callback exists only from API 23.
        input.setLongClickable(false);
        // HONEYCOMB(API LEVEL 11)
        // ActionMode用于在ActionBar网络弹出后的操作窗口，比如按住ActionBar出现的menu窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Returning false from onCreateActionMode stops the action mode from starting at all.
            Callback callback = new Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            };
            // ActionMode for Selection
            input.setCustomSelectionActionModeCallback(callback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	            // ActionMode for Insertion
	            input.setCustomInsertionActionModeCallback(callback);
            }
        }
    }

    /**
     * 校验光标位置
     */
    public static boolean isValidSelection(Editable text, int start, int end) {
        int length = text.length();
        // With a text length of 5, (2, 5) is valid, (3, 2) is invalid and (0, 6) is invalid.
        return (start >= 0 && start <= length && end >= 0 && end <= length && start <= end);
    }

    /**
     * 重设EditText控件的光标位置
     */
    public static void setSelection(Editable text, int start, int end) {
        if (isValidSelection(text, start, end)) {
            Selection.setSelection(text, start, end);
        } else {
            // An invalid range moves the cursor to the end instead of passing bad offsets to
            // Selection.
            Selection.setSelection(text, text.length());
            SafeKBLog.info("WindowHelper.setSelection(mSelectionStart=" + start + ",mSelectionEnd=" + end + ") is invalid!");
        }
    }

    /**
     * When the background attribute is true, both the background and the text colour are left as
     * they are. Otherwise a StateListDrawable is replaced by its current state, so pressing no
     * longer changes the look. The text is then fixed to its default colour.
     */
    public static void resetStyle(View view, ViewAttr attr) {
        // 验证样式
        if (attr.isBackground()) {
            return; // keep background
        }
        Drawable d = view.getBackground();
        if (d instanceof StateListDrawable) {
            view.setBackgroundDrawable(d.getCurrent());
        }
        // 验证颜色
        if (view instanceof TextView) {// 文本颜色 ..
            TextView tView = (TextView) view;
            ColorStateList cl = tView.getTextColors();
            if (cl == null) {
                return;
            }
            tView.setTextColor(cl.getDefaultColor()); // only default color
        }
    }

    /**
     * The first call stores the original size under a view tag. Every later call multiplies that
     * stored size, so a 40px base with scale 1.5 gives 60px each time, not 90.
     */
    public static void applyTextScale(View view, ViewAttr kbAttr) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) view;
        if (kbAttr.getTextScale() <= 0) {
            return;
        }
        tv.setMaxLines(1);
        float textScale = kbAttr.getTextScale();
        // The bottom padding is 5dp in pixels, so a density of 2 gives 10px.
        tv.setPadding(0, 0, 0, (int) (5 * ViewAttr.density));
        tv.setGravity(Gravity.CENTER);
        Integer tag = R.anim.abc_fade_in;
        Object baseSize = tv.getTag(tag);
        Float textSize = tv.getTextSize();
        if (baseSize instanceof Float) {
            textSize = (Float) baseSize;
        } else {
            tv.setTag(tag, textSize);
        }
        textSize = textSize * textScale;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
