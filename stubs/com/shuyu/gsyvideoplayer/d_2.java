package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's player manager under the short name the app calls (not
 * served): a(context) leaves the fullscreen copy of a player, if the activity shows one.
 */
public class d_2 {
    /** Answers true when a fullscreen player was showing and has been closed. */
    public static boolean a(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        View content = ((Activity) context).findViewById(android.R.id.content);
        GSYBaseVideoPlayer full = content == null ? null
                : content.findViewWithTag(GSYBaseVideoPlayer.FULLSCREEN_TAG);
        if (full == null) {
            return false;
        }
        full.getBackButton().performClick();
        return true;
    }
}
