/*
 * Copies the transFlowNo extra from an incoming broadcast into the static
 * FirstActivity.transFlowNo, where it stays until overwritten.
 */
package com.sz.yuanqu.health.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sz.yuanqu.health.activity.FirstActivity;

/**
 * 接收 "action.TRANSFLOWNO" 广播，把其中的 transFlowNo 存到 FirstActivity.transFlowNo 供主页取用
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String transFlowNo = intent.getStringExtra("transFlowNo");
        // A broadcast without the extra leaves the previously stored value in place rather than
        // clearing it.
        if (transFlowNo != null) {
            FirstActivity.transFlowNo = transFlowNo;
        }
    }
}
