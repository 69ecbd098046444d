/*
 * Drives the gesture-lock screens end to end. MainActivity's web view exposes a SysClientJs
 * bridge, the bridge starts GestureEditActivity, draw feeds touch events to the newest gesture
 * pad, and results go back to the page as javascript: calls. setGesture stores a pattern through
 * the edit screen. The test then checks the lock is reported as on and that the next MainActivity
 * start asks GestureVerifyActivity for the pattern. MainActivity.mainWebView is static, so each
 * step reads whichever web view that field holds at that moment.
 */
package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.webview.SysJsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureEditActivityTest {

    /** Draws the points (digits 1-9, row by row) on the newest gesture view of the activity. */
    static void draw(Activity a, String pattern) {
        ViewGroup container = a.findViewById(R.id.gesture_container);
        // The container's last child is the pad now taking input, and that pad's first child
        // receives the touches.
        View line = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        int size = Math.min(line.getWidth(), line.getHeight());
        assertTrue(size > 0);
        float cell = size / 3f, x = 0, y = 0;
        for (int n = 0; n < pattern.length(); n++) {
            int i = pattern.charAt(n) - '1';
            // Points sit in a centred square of the smaller side. For a 300x400 view, digit 5
            // (index 4) lands at (0 + 100·1.5, 50 + 100·1.5) = (150, 200).
            x = (line.getWidth() - size) / 2f + cell * (i % 3 + .5f);
            y = (line.getHeight() - size) / 2f + cell * (i / 3 + .5f);
            // The first point is a down and the rest are moves. The up at the last point ends the
            // drawing, and idling lets any posted updates run.
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
    }

    static SysJsImpl sys() {
        // Reaches the bridge Robolectric recorded under the name SysClientJs, so the test depends
        // on that registration name.
        return (SysJsImpl) shadowOf(MainActivity.mainWebView).getJavascriptInterface("SysClientJs");
    }

    /** The page logs a user in and sets the gesture through the edit screen, which it answers. */
    static void setGesture(String pattern) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the logged-in user, whose number the edit screen then greets.
        sys().setCustId("{\"custId\":\"13800000000\",\"nameCN\":\"\"}");
        // Type 1 opens the edit screen and names onGesture as the page callback for the result.
        sys().selectGesturePassWord("{\"type\":1,\"callback\":\"onGesture\"}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureEditActivity.class.getName(), intent.getComponent().getClassName());
        GestureEditActivity a = Robolectric.buildActivity(GestureEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("欢迎您，13800000000", ((TextView) a.findViewById(R.id.text_username)).getText().toString());

        // Three points are rejected for being fewer than four. The pattern is then drawn once, and
        // a different four-point drawing is refused as a mismatch. The first drawing is still
        // remembered, so drawing the pattern again after the pause confirms it.
        draw(a, "123");
        assertEquals("至少连接4个点, 请重试", tip(a));
        draw(a, pattern);
        draw(a, "1236");
        assertEquals("与上一次绘制不一致，请重新绘制", tip(a));
        // the mismatched drawing stays for 1.3 s, then the pad takes input again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        draw(a, pattern);
        assertEquals("javascript:onGesture(1,0)", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertTrue(a.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void confirmedGestureTurnsTheLockOnAndUnlocksTheNextStart() {
        setGesture("14789");
        // Once a gesture is set, type 3 on the same callback is answered with onGesture(1,0)
        // through evaluateJavascript instead of loadUrl.
        sys().selectGesturePassWord("{\"type\":3,\"callback\":\"onGesture\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onGesture(1,0)", shadowOf(MainActivity.mainWebView).getLastEvaluatedJavascript());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a gesture stored, a fresh MainActivity start asks GestureVerifyActivity for a
        // result.
        ShadowActivity.IntentForResult verify = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GestureVerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
        GestureVerifyActivity v = Robolectric.buildActivity(GestureVerifyActivity.class, verify.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(v, "14789");
        assertTrue(v.isFinishing());
        // Drawing the stored pattern finishes the verify screen with a gesture extra of "0".
        assertEquals("0", shadowOf(v).getResultIntent().getStringExtra("gesture"));

        // Loading a blank page first shows whether handling the result loads anything else. The
        // last URL stays blank, and MainActivity keeps running.
        MainActivity.mainWebView.loadUrl("about:blank");
        shadowOf(main).receiveResult(verify.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals("about:blank", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
    }
}
