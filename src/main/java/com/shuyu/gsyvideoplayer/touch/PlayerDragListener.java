/*
 * Lets the user drag a video player inside a FrameLayout by rewriting its left and top margins as
 * the finger moves. A press records the offset between the finger and the player's current
 * margins. Each move subtracts that offset from the raw screen position and clamps the result
 * between zero and the given maxima.
 */
package com.shuyu.gsyvideoplayer.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class PlayerDragListener implements View.OnTouchListener {
	private int x, y;
	private int downX, downY;

	private GSYBaseVideoPlayer player;
	private int maxMarginTop;
	private int maxMarginLeft;

	public PlayerDragListener(GSYBaseVideoPlayer player, int maxMarginLeft, int maxMarginTop) {
		super();
		this.maxMarginLeft = maxMarginLeft;
		this.maxMarginTop = maxMarginTop;
		this.player = player;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = rawX;
				downY = rawY;

				// The player must sit in a FrameLayout, since its layout params are cast to
				// FrameLayout.LayoutParams here and on every move.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();
				// The grab offset: a raw X of 300 with a leftMargin of 100 gives 200, so a later
				// move to 350 sets the margin to 150 and the grab point stays under the finger.
				x = rawX - layoutParams.leftMargin;
				y = rawY - layoutParams.topMargin;

				break;
			case MotionEvent.ACTION_UP:
				// A release close to the press point is not consumed, so it still counts as a click
				if (Math.abs(downY - rawY) < 5 && Math.abs(downX - rawX) < 5){
					return false;
				}
				return true;

			case MotionEvent.ACTION_MOVE:

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) player.getLayoutParams();
				int margin_left = rawX - x;
				int margin_top = rawY - y;

				lp.leftMargin = margin_left;
				lp.topMargin = margin_top;

				// Clamping keeps both margins within 0 to maxMarginLeft and 0 to maxMarginTop,
				// e.g. a computed -20 becomes 0.
				if (lp.leftMargin >= this.maxMarginLeft) {
					lp.leftMargin = this.maxMarginLeft;
				}
				if (lp.topMargin >= this.maxMarginTop) {
					lp.topMargin = this.maxMarginTop;
				}
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
				if (lp.topMargin <= 0) {
					lp.topMargin = 0;
				}
				// 设置布局参数
				player.setLayoutParams(lp);
				break;
		}
		// Down and move return false, so the view's own touch handling still receives them.
		return false;
	}
}
