package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.yuanqu.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureEditActivityTest {

    /** Draws the points (digits 1-9, row by row) on the newest gesture view of the activity. */
    static void draw(Activity a, String pattern) {
        ViewGroup container = a.findViewById(R.id.gesture_container);
        View line = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        int size = Math.min(line.getWidth(), line.getHeight());
        assertTrue(size > 0);
        float cell = size / 3f, x = 0, y = 0;
        for (int n = 0; n < pattern.length(); n++) {
            int i = pattern.charAt(n) - '1';
            x = (line.getWidth() - size) / 2f + cell * (i % 3 + .5f);
            y = (line.getHeight() - size) / 2f + cell * (i / 3 + .5f);
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
    }

    @Test
    public void setAndConfirmGesture() {
        GestureEditActivity a = Robolectric.setupActivity(GestureEditActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        draw(a, "123");
        assertEquals("至少连接4个点, 请重试", tip(a));

        draw(a, "1235");
        draw(a, "1236");
        assertEquals("与上一次绘制不一致，请重新绘制", tip(a));
        // the mismatched drawing stays for 1.3 s, then the pad takes input again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        draw(a, "1235");
        assertEquals("密码001235", ShadowToast.getTextOfLatestToast());
    }
}
