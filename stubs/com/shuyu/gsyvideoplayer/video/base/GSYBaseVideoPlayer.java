package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.c.b_2;
import com.shuyu.gsyvideoplayer.c.d_2;

/**
 * Stand-in for GSYVideoPlayer's base player view (not served; a video player is not rebuilt here).
 * It decodes no video: it shows a thumb slot, title, back, start ("播放"/"暂停") and fullscreen
 * controls, and while playing it reports the real elapsed play time, once a second, to the
 * progress listener as currentPosition (ms). The duration is unknown to it and reported as 0.
 */
public class GSYBaseVideoPlayer extends FrameLayout {
    /** Tag of the fullscreen copy that startWindowFullscreen adds to the activity's content. */
    public static final String FULLSCREEN_TAG = "gsy_fullscreen";
    private static final long TICK_MS = 1000;

    private final FrameLayout thumbSlot;
    private final TextView titleView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final TextView startButton;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String url;
    private d_2 progressListener;
    private b_2 callBack;
    private boolean playing;
    private boolean paused;
    private long playedMillis;
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            handler.postDelayed(this, TICK_MS);
            if (progressListener != null) {
                // progress and secProgress are always sent as 0 here, whereas GSYVideoPlayer sends
                // the played and buffered percentages of the video.
                progressListener.a(0, 0, (int) position(), 0);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbSlot = new FrameLayout(context);
        addView(thumbSlot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(backButton);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        top.addView(titleView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new TextView(context);
        startButton.setText("播放");
        startButton.setTextColor(Color.WHITE);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    onVideoPause();
                } else {
                    play();
                }
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * cacheWithPlay is ignored and the call always answers true, whereas GSYVideoPlayer uses that
     * flag to cache the video while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleView.setText(title);
        return true;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setThumbImageView(View view) {
        thumbSlot.removeAllViews();
        thumbSlot.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The stand-in shows no Wi-Fi tip. */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    /** The stand-in has no sensor rotation of its own (see OrientationUtils). */
    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    /** The stand-in has no seek or volume gestures. */
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setGSYVideoProgressListener(d_2 listener) {
        progressListener = listener;
    }

    public void setVideoAllCallBack(b_2 callBack) {
        this.callBack = callBack;
    }

    private long position() {
        return playing ? playedMillis + SystemClock.elapsedRealtime() - startedAt : playedMillis;
    }

    private void play() {
        if (playing || url == null) {
            return;
        }
        playing = true;
        paused = false;
        startedAt = SystemClock.elapsedRealtime();
        startButton.setText("暂停");
        thumbSlot.setVisibility(GONE);
        handler.postDelayed(tick, TICK_MS);
    }

    public void onVideoPause() {
        if (playing) {
            playedMillis = position();
            playing = false;
            paused = true;
            handler.removeCallbacks(tick);
            startButton.setText("播放");
        }
    }

    /** Resumes what onVideoPause paused. */
    public void onVideoResume() {
        if (paused) {
            play();
        }
    }

    public void release() {
        onVideoPause();
        paused = false;
        playedMillis = 0;
        thumbSlot.setVisibility(VISIBLE);
    }

    /**
     * Adds a copy of this player over the activity's content, playing on from the same position;
     * its back and fullscreen buttons (and com.shuyu.gsyvideoplayer.d_2.a) bring it back here.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, final boolean statusBar) {
        // actionBar is ignored and only the status bar can be hidden, whereas GSYVideoPlayer also
        // hides the action bar when asked.
        final Activity activity = (Activity) context;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final GSYBaseVideoPlayer full = new GSYBaseVideoPlayer(context, null);
        full.setTag(FULLSCREEN_TAG);
        full.setUp(url, false, titleView.getText().toString());
        full.progressListener = progressListener;
        full.callBack = callBack;
        full.playedMillis = position();
        final boolean wasPlaying = playing;
        onVideoPause();
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (wasPlaying) {
            full.play();
        }
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fullPlaying = full.playing;
                playedMillis = full.position();
                full.release();
                content.removeView(full);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (fullPlaying) {
                    play();
                }
                if (callBack != null) {
                    callBack.m(url);
                }
            }
        };
        full.backButton.setOnClickListener(back);
        full.fullscreenButton.setOnClickListener(back);
        return full;
    }
}
