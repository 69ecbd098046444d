/*
 * Robolectric tests for the gesture check screen. Both tests end the same way: the screen finishes
 * with RESULT_OK and gesture "2", and the "js" and "pageSelectMark" extras it was started with are
 * copied back. The first test follows the failing-draw path from a MainActivity start through to
 * the forced finish. The second compares the two footer links, and only the forget-gesture link
 * sets the stored forget flag. Each test sets a gesture or starts the screen before it draws or
 * clicks.
 */
package com.sz.yuanqu.health.activity;

import static com.sz.yuanqu.health.activity.GestureEditActivityTest.draw;
import static com.sz.yuanqu.health.activity.GestureEditActivityTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureVerifyActivityTest {

    /**
     * Starts the screen with the two extras that assertResult expects to be echoed back. It then
     * idles the main looper so that work the activity posted during setup has run before the test
     * acts.
     */
    private GestureVerifyActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureVerifyActivity.class)
                .putExtra("js", "onGesture").putExtra("pageSelectMark", 1);
        GestureVerifyActivity a = Robolectric.buildActivity(GestureVerifyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Checks the common finish: RESULT_OK, gesture "2", js "onGesture" and pageSelectMark 1. The
     * default of 0 in getIntExtra makes a missing extra fail.
     */
    private void assertResult(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("2", result.getStringExtra("gesture"));
        assertEquals("onGesture", result.getStringExtra("js"));
        assertEquals(1, result.getIntExtra("pageSelectMark", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongDrawingsCountDownToTheForgetGestureResult() {
        GestureEditActivityTest.setGesture("1235");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The verify intent is the one MainActivity itself started for a result, so this screen
        // gets the extras MainActivity really sends.
        Intent verify = shadowOf(main).getNextStartedActivityForResult().intent;
        GestureVerifyActivity a = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Three points are fewer than four, so this draw is rejected for length and is not counted
        // as a wrong gesture.
        draw(a, "123");
        assertEquals("至少连接4个点, 请重试", tip(a));
        // Moves the looper clock ahead 1300 ms so delayed work queued after a draw runs before the
        // next draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // the kept gesture is "001235": the same points drawn on from there are not it
        for (int left = 4; left > 0; left--) {
            draw(a, "12356");
            assertEquals("密码错误，还可以再输入" + left + "次", tip(a));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        }
        assertFalse(a.isFinishing());
        draw(a, "12356");
        assertTrue(a.isFinishing());
        assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("gesture"));
        // Running out of tries stores the same forget flag as the forget-gesture link.
        assertTrue(PrefsManager.getInstance().getBoolean(a, YnetSettings.clickForgetGestureKey, false));
        Dialog wait = ShadowDialog.getLatestDialog();
        // Any waiting dialog must already be closed, or there must be none at all.
        assertTrue(wait == null || !wait.isShowing());
    }

    @Test
    public void forgetGestureStoresTheFlagAndOtherAccountDoesNot() {
        PrefsManager prefs = PrefsManager.getInstance();
        GestureVerifyActivity other = start();
        other.findViewById(R.id.text_other_account).performClick();
        assertResult(other);
        // This is checked before the forget click, because that click stores the flag in the same
        // preferences.
        assertFalse(prefs.getBoolean(other, YnetSettings.clickForgetGestureKey, false));

        GestureVerifyActivity forget = start();
        forget.findViewById(R.id.text_forget_gesture).performClick();
        assertResult(forget);
        assertTrue(prefs.getBoolean(forget, YnetSettings.clickForgetGestureKey, false));
    }
}
