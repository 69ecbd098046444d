/*
 * Lazily created singleton that shows short toasts through BankApplication's application context,
 * so no Activity is needed to show one.
 */
package com.sz.yuanqu.health.util;

import android.widget.Toast;

import com.sz.yuanqu.health.BankApplication;

/**
 * 使用应用上下文显示提示
 */
public class ToastUtil {
    private static ToastUtil instance;

    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    public void show(String msg) {
        Toast.makeText(BankApplication.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
