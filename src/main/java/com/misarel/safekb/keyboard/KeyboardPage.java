/*
 * Base class for one keyboard layout, inflated into a FrameLayout. Subclasses call reset and then
 * register each key view. Views tagged "control" get touch, click and long-click listeners, views
 * tagged "input" get touch and click, and every other view is disabled. setKeys writes characters
 * onto the input views in registration order and keeps each one in the view's content description,
 * which onClick forwards to the keyboard as typed text. Touches play the key sound and show an
 * enlarged tip, which is hidden 80 ms after release.
 */
package com.misarel.safekb.keyboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misarel.safekb.KbResources;
import com.misarel.safekb.api.WindowHelper;
import com.misarel.safekb.support.ActionTimer;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyboardPage extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public enum Event {
        WINDOW_OPEN, WINDOW_CLOSE,
    }

    protected PasswordKeyboard keyboard;

    /**
     * Registration order is kept, because setKeys gives keys[i] to the i-th registered input.
     */
    private List<View> controls = new ArrayList<View>();

    private List<View> inputs = new ArrayList<View>();

    /**
     * Cleared by reset and by WINDOW_CLOSE, so key orders that subclasses cache here survive
     * reattaching but are rebuilt after the window closes.
     */
    protected Bundle state = new Bundle(); // reset时...

    private PopupTip popupTip = null;

    public KeyboardPage(PasswordKeyboard parent, int layoutResId) {
        super(parent.getContext());
        this.keyboard = parent;
        LayoutInflater.from(getContext()).inflate(layoutResId, this);
    }

    /**
     * What is sent is always message 0, and handling it hides the tip if one is showing.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(popupTip!=null&&popupTip.isShowing()) {
                popupTip.dismiss();
            }
        }
    };

    private void showPopup(View view) {
        ActionTimer.start();
        if (!shouldShowPopup(view)) {
            return;
        }
        // Pass in the current context as argument
        if (popupTip == null) {
            popupTip = new PopupTip(getContext());
        }
        popupTip.showAbove(view);
        ActionTimer.stop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A hide still pending from the last release would close this key's tip.
                hideHandler.removeMessages(0);
                keyboard.soundPlayer.play(); // 播放按键音
                showPopup(view); // 显示键值弹出层
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                hideHandler.removeMessages(0);
                hideHandler.sendEmptyMessageDelayed(0,80);
                break;
        }
        // Returning false lets the click and long-click listeners still fire for the same touch.
        return false; // do nothing
    }

    private void repeatDelete(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Repeats every 100 ms while the key stays pressed and deleteKey keeps returning
                // true. It stops on release or on the first false.
                if (!view.isPressed() || !keyboard.deleteKey()) {
                    return; // 非按键反应、或者非法反应..
                }
                view.postDelayed(this, 100); // 每100ms重复执行一次
            }
        });
    }

    protected CharSequence toText(Character ch) {
        // A space shows as empty text, but setKeys still stores " " as its description, so the
        // blank key can still be typed.
        if (ch == null || ch.charValue() == ' ') {
            return "";
        }
        return "" + ch;
    }

    protected void reset() {
        this.state.clear();
        this.controls.clear();
        this.inputs.clear();
    }

    protected void register(View view) {
        WindowHelper.applyStyle(view, keyboard.viewAttr);
        Object tag = view.getTag();
        if ("control".equals(tag)) {
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // Removing before adding keeps the list free of duplicates when reset registers the
            // same view again.
            controls.remove(view);
            controls.add(view);
        } else if ("input".equals(tag)) {
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
            inputs.remove(view);
            inputs.add(view);
        } else { // 如果不是合法的控件，统一设为不可用！！！
            view.setEnabled(false);
        }
    }

    /**
     * 窗口关闭时清除软键盘的临时数据
     */
    public void onEvent(Event evt) {
        if (evt == Event.WINDOW_CLOSE) {
            state.clear();
        }
    }

    protected void setKeys(char[] keys) {
        for (int i = 0; i < inputs.size(); i++) {
            View view = inputs.get(i);
            // With 12 inputs and 11 keys, the last input is hidden and given an empty description,
            // so isFilled rejects it.
            Character ch = (i < keys.length) ? keys[i] : null;
            // 设置显示的属性
            view.setVisibility(ch == null ? View.INVISIBLE : View.VISIBLE);
            // 设置内容
            view.setContentDescription(ch == null ? "" : ("" + ch));
            // 设置显示的文本
            if (view instanceof TextView) {
                ((TextView) view).setText(toText(ch));
            }
        }
    }

    protected boolean isFilled(View view) {
        // 空格和字母都是存在contentDesc，所以我们使用contentDesc为NULL或空字符串就当做是非法点击
        return (inputs.contains(view) && !TextUtils.isEmpty(view.getContentDescription()));
    }

    protected boolean shouldShowPopup(View view) {
        if (!keyboard.viewAttr.isPopWindow()) {
            return false; // 配置禁止了显示alert!!!
        }
        if (!inputs.contains(view)) {
            return false;
        }
        CharSequence desc = view.getContentDescription();
        if (desc == null) {
            return false;
        }
        // Trimming means the space key never shows a tip, even though it types.
        String key = desc.toString().trim();
        if ("".equals(key)) {// 当作为空白区域来处理..
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Special key ids are checked before isFilled. ok closes through cancel, and the two
        // switch ids dispatch frame 0 or frame 1.
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_ok) {
            keyboard.cancel();
            return;
        }
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_delete) {
            keyboard.deleteKey();
            return;
        }
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_switch_kb_letter) {
            keyboard.dispatchFrame(0);
            return;
        }
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_switch_kb_sign) {
            keyboard.dispatchFrame(1);
            return;
        }
        if (isFilled(view)) {
            keyboard.inputKey(view.getContentDescription() + ""); // 无须删除，直接追加
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == KbResources.IdRes.misarel_kb_id_key_delete) {
            repeatDelete(view);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* AT_MOST时按EXACTLY测量高度 */
        int measuredHeightSpec = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For example, AT_MOST 800px becomes EXACTLY 800px, so the page fills all the height it is
        // offered.
        if (heightMode == MeasureSpec.AT_MOST) {
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            measuredHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, measuredHeightSpec);
    }
}
