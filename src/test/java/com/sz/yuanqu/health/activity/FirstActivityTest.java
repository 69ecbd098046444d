/*
 * Checks FirstActivity's start-up guards. A deep link's transFlowNo reaches a static field, a
 * rooted device keeps the app on a warning dialog, and a foreign activity at the top of a running
 * task brings up a hijack warning. shownMessages collects the message of every dialog shown so
 * far, so each check looks for its message among them rather than only in the latest dialog.
 */
package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private static final String HIJACK = "检测到其他软件恶意劫持界面，将限制您的所有功能使用";

    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a dialog without a message into the text "null" instead of
            // throwing.
            messages.add(String.valueOf(((ShadowAlertDialog) shadowOf(d)).getMessage()));
        }
        return messages;
    }

    @Test
    public void linkTransFlowNoIsStoredByTheReceiver() {
        // transFlowNo is static and outlives each activity, so it is cleared first to stop an
        // earlier value from passing the check.
        FirstActivity.transFlowNo = "";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yqhealth://open?transFlowNo=TF20240501"));
        Robolectric.buildActivity(FirstActivity.class, link).create();
        // The value is checked only after idling the main looper, which runs whatever the create
        // step posted, such as a broadcast delivery.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TF20240501", FirstActivity.transFlowNo);
        // another app's broadcast of the same action is not taken
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.TRANSFLOWNO").putExtra("transFlowNo", "TF-OTHER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TF20240501", FirstActivity.transFlowNo);
    }

    /** su is on this host's PATH, so the device counts as rooted. */
    @Test
    public void aRootedPhoneStaysOnTheWarning() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).create().get();
        assertTrue(shownMessages().contains("该手机已经root过，将限制您的所有功能使用"));
        // With no next activity and no finishing, the app stays on the warning instead of moving
        // on.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(first.isFinishing());
    }

    @Test
    public void warnsWhenAnotherScreenIsOnTop() {
        Robolectric.buildActivity(FirstActivity.class).create();
        // The first launch runs before any task is set up, so no hijack message may appear yet.
        // This assertion must come before the setup below, because shownMessages spans all dialogs
        // shown so far.
        assertFalse(shownMessages().contains(HIJACK));

        // A single running task whose top activity belongs to another package makes the second
        // launch show the hijack message.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.overlay", "com.example.overlay.FakeLogin");
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(FirstActivity.class).create();
        assertTrue(shownMessages().contains(HIJACK));
    }
}
