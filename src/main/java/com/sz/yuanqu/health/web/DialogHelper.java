/*
 * Adds null-tolerant dialog dismissal to WebViewHelper, which MessageHandler uses for code 1004.
 */
package com.sz.yuanqu.health.web;

import android.app.Dialog;

public class DialogHelper extends WebViewHelper {

    public void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
