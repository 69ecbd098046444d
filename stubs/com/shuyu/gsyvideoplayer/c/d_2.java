package com.shuyu.gsyvideoplayer.c;

/**
 * Stand-in for GSYVideoPlayer's progress listener under the short name the app uses (not
 * served): the player's progress, buffered progress, position and duration (ms).
 */
public interface d_2 {
    void a(int progress, int secProgress, int currentPosition, int duration);
}
