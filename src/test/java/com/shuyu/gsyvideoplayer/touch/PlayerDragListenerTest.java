/*
 * Checks that PlayerDragListener moves a player by changing its FrameLayout margins, clamped to
 * the limits it is given, and that a small tap still reaches the click listener. touch builds each
 * event with the same down time and event time and dispatches it straight to the player. The main
 * looper is idled before the click counts are read, so that any posted click has run.
 */
package com.shuyu.gsyvideoplayer.touch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerDragListenerTest {

    /**
     * Each event is recycled after dispatch, so nothing may keep a reference to it.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDragMovesThePlayerWithinItsMarginsAndATapStillClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        GSYBaseVideoPlayer player = new GSYBaseVideoPlayer(activity, null);
        frame.addView(player, new FrameLayout.LayoutParams(200, 120));
        // The numbers 100 and 80 act as the highest left and top margins the drag can reach, as
        // the clamped results below show.
        player.setOnTouchListener(new PlayerDragListener(player, 100, 80));
        final int[] clicks = {0};
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();

        // every point stays on the 200x120 player, so only the listener keeps the drag from clicking
        touch(player, MotionEvent.ACTION_DOWN, 10, 10);
        touch(player, MotionEvent.ACTION_MOVE, 70, 110);
        // Margins follow the finger's offset from the down point (10,10). The offset (60,100)
        // becomes margins (60,80) because the top margin is capped at 80.
        assertEquals(60, lp.leftMargin);
        assertEquals(80, lp.topMargin);
        touch(player, MotionEvent.ACTION_MOVE, 150, 5);
        // The offset (140,-5) clamps to 100 on the left and to 0 at the top.
        assertEquals(100, lp.leftMargin);
        assertEquals(0, lp.topMargin);
        touch(player, MotionEvent.ACTION_MOVE, 5, 50);
        // The offset (-5,40) gives (0,40). Adding the step from the previous move instead would
        // have produced a top margin of 45, so the offset is measured from the down point.
        assertEquals(0, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        touch(player, MotionEvent.ACTION_UP, 5, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // An up event that ends a drag produces no click.
        assertEquals(0, clicks[0]);

        touch(player, MotionEvent.ACTION_DOWN, 20, 20);
        // A shift of (3,2) between down and up with no move events still counts as a tap, and the
        // top margin stays at 40, so the tap leaves the position alone.
        touch(player, MotionEvent.ACTION_UP, 23, 22);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertEquals(40, lp.topMargin);
    }
}
