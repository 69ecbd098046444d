/*
 * Builds a modal dialog from an inflated layout with an optional title, an optional message and up
 * to two buttons. create() must run first, because it inflates the layout, hides every part and
 * makes the Dialog that all setters and show() use; a setter called before it dereferences null
 * views. Setters only fill in text, record which parts were set in boolean flags and return this
 * for chaining. show() then turns those flags into visibility and button backgrounds through
 * updateButtons() and displays the dialog.
 */
package com.sz.yuanqu.health.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.util.DeviceUtils;

/**
 * @des:AlertDialog 系统弹出框
 */
public class AlertDialogBuilder {

    private Context context;
    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleView;
    private TextView msgView;
    private Button negativeButton;
    private Button positiveButton;
    private View divider;
    private LinearLayout container;
    /**
     * These flags are set only by the setters and read only in updateButtons(), so a part stays
     * hidden until a setter marks it.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * With neither title nor message, a default title is shown. With no buttons, the positive
     * button appears alone with default text and a listener that only dismisses. With both
     * buttons, they get left and right backgrounds and the divider. With one button, that button
     * gets the single background.
     */
    private void updateButtons() {
        if (!hasTitle && !hasMessage) {
            titleView.setText("温馨提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            msgView.setVisibility(View.VISIBLE);
        }

        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            divider.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    @SuppressLint("InflateParams")
    public AlertDialogBuilder create() {
        View layout = LayoutInflater.from(context).inflate(R.layout.widget_alertdialog, null);
        bgLayout = layout.findViewById(R.id.lLayout_bg);
        titleView = layout.findViewById(R.id.txt_title);
        // Each part starts hidden so that only the parts marked by a setter become visible in
        // show().
        titleView.setVisibility(View.GONE);
        msgView = layout.findViewById(R.id.txt_msg);
        msgView.setVisibility(View.GONE);
        negativeButton = layout.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = layout.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        divider = layout.findViewById(R.id.img_line);
        divider.setVisibility(View.GONE);
        container = layout.findViewById(R.id.alert_container);

        /* 定义Dialog布局和参数*/
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Neither back nor an outside touch closes the dialog; setCanceledOnTouchOutside() can
        // change the touch part later.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);

        // The panel is 85% of the screen width, for example 1080 px gives (int) 918.0 = 918 px,
        // and it is as tall as its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (DeviceUtils.getScreenWidth(context) * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bgLayout.setLayoutParams(params);
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        // Only an empty string is replaced by the default title; null goes to setText unchanged.
        if ("".equals(title)) {
            titleView.setText("温馨提示");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setMessageWithGravity(String msg, int gravity) {
        hasMessage = true;
        // -1 means keep the gravity set in the layout, and it is what setMessage() passes.
        if (gravity != -1) {
            msgView.setGravity(gravity);
        }
        if ("".equals(msg)) {
            msgView.setText("请设置提示信息");
        } else {
            msgView.setText(msg);
        }
        return this;
    }

    /**
     * The listener runs first and the dialog is dismissed after it, so the listener must be
     * non-null; an empty text falls back to the ok string.
     */
    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText(context.getString(R.string.ok));
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * This calls into the Dialog, so it works only after create().
     */
    public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        /* 消息内容 */
        setMessageWithGravity(msg, -1);
        return this;
    }

    /**
     * Mirrors setPositiveButton(), with the cancel string as the fallback and the same
     * call-then-dismiss order.
     */
    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText(context.getString(R.string.cancel));
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Visibility is applied here and not in the setters, so the setters may be called in any order
     * after create().
     */
    public void show() {
        updateButtons();
        dialog.show();
    }
}
