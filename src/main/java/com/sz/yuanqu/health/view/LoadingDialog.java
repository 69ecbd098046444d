/*
 * A progress dialog that always opens with a fixed please-wait message, whatever theme is passed
 * in.
 */
package com.sz.yuanqu.health.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setMessage("请稍候…");
    }
}
