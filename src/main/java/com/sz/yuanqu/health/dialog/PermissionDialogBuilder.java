/*
 * Builds a non-cancelable permission prompt from widget_permission_dialog with a positive and a
 * negative button. build() must run first, because it inflates the view, creates the dialog and
 * fills the button fields that the listener setters and show() use. Each listener wrapper calls
 * the caller's listener and then dismisses, so every tap on a wired button closes the dialog. The
 * content panel is 85% of the screen width.
 */
package com.sz.yuanqu.health.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.util.DeviceUtils;

public class PermissionDialogBuilder {
    private Context context;
    private Dialog dialog;
    private Button positiveButton;
    private Button negativeButton;
    private View imageLine;

    public PermissionDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the listener setters can be chained. Calling it again creates a new dialog
     * and rebinds the button fields.
     */
    @SuppressLint("InflateParams")
    public PermissionDialogBuilder build() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_permission_dialog, null);
        LinearLayout backgroundLayout = view.findViewById(R.id.lLayout_bg);
        negativeButton = view.findViewById(R.id.btn_neg);
        positiveButton = view.findViewById(R.id.btn_pos);
        imageLine = view.findViewById(R.id.img_line);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        int screenWidth = DeviceUtils.getScreenWidth(context);
        // The panel width is 85% of DeviceUtils.getScreenWidth; for example, 1080 gives 918
        // pixels. The height wraps its content.
        backgroundLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * listener must not be null, because it is invoked before dismiss on every tap.
     */
    public PermissionDialogBuilder setPositiveListener(final View.OnClickListener listener) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public PermissionDialogBuilder setNegativeListener(final View.OnClickListener listener) {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
