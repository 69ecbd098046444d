/*
 * Turns the two progress broadcasts, action_progress_update_success and
 * action_progress_update_fail, into onSuccess and onFailure calls on a ProgressCallback.
 */
package com.sz.yuanqu.health.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProgressReceiver extends BroadcastReceiver {
    public interface ProgressCallback {
        void onSuccess();
        void onFailure();
    }

    private ProgressCallback listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "action_progress_update_success":
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            case "action_progress_update_fail":
                if (listener != null) {
                    listener.onFailure();
                }
                break;
        }
    }
}
