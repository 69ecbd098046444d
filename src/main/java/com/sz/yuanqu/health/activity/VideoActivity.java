/*
 * Plays one video in a StandardGSYVideoPlayer configured from intent extras: title, play URL,
 * cover image URL, a confirm URL and an optional time limit. The cover is fetched over HTTP into
 * an ImageView that the player uses as its thumbnail. When playTime is positive, the fullscreen
 * button is hidden and a progress listener pauses playback at the limit and shows a dialog. That
 * dialog's confirm button releases the player, closes the activity and loads sureUrl into
 * MainActivity's shared web view. Playback pauses and resumes with the activity, and the
 * orientation helper made in onCreate has its listener released in onDestroy.
 */
package com.sz.yuanqu.health.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.dialog.HintDialogBuilder;
import com.ynet.flame.okhttputils.OkHttpUtils;
import com.ynet.flame.okhttputils.callback.BitmapCallback;

import okhttp3.Call;

public class VideoActivity extends AppCompatActivity {
    private StandardGSYVideoPlayer player;
    private OrientationUtils orientationUtils;
    private ImageView thumbView;
    /**
     * Loaded into MainActivity.mainWebView when the limit dialog is confirmed; a null value skips
     * that step.
     */
    private String sureUrl;
    /**
     * Time limit from the playTime extra, defaulting to 0, which means no limit; it is multiplied
     * by 1000 before being compared with the player's position.
     */
    private int playTime;

    /**
     * Requests the cover bitmap with 10-second connect, read and write timeouts, tagged with this
     * activity; on success the bitmap is set on thumbView, and on failure a toast asks the user to
     * check whether the network is disconnected.
     */
    private void loadThumbnail(String videoImgUrl) {
        OkHttpUtils//
                .get()//
                .url(videoImgUrl)//
                .tag(this)//
                .build()//
                .connTimeOut(10000)
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(VideoActivity.this, "请检查网络连接是否断开",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(Object response, int id) {
                        // The response is cast to Bitmap, so the BitmapCallback is expected to
                        // deliver one.
                        showBitmap((Bitmap) response, id);
                    }

                    public void showBitmap(Bitmap bitmap, int id){
                        thumbView.setImageBitmap(bitmap);
                    }
                });
    }
    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // When this check returns true, the back press is consumed and the activity stays open.
        if (com.shuyu.gsyvideoplayer.d_2.a(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        player = findViewById(R.id.videoView);
        // The ImageView is created before loadThumbnail runs, so the response callback has a view
        // to fill.
        thumbView = new ImageView(this);
        Intent intent = getIntent();
        String name = intent.getStringExtra("pageTitle");
        String url = intent.getStringExtra("playUrl");
        intent.getStringExtra("cancelUrl");
        String videoImgUrl = intent.getStringExtra("videoImgUrl");
        sureUrl = intent.getStringExtra("sureUrl");
        playTime = intent.getIntExtra("playTime", 0);
        // 设置视频封面
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (videoImgUrl != null) {
            loadThumbnail(videoImgUrl);
        }
        player.setUp(url, false, name);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        //设置视频封面
        player.setThumbImageView(thumbView);
        //设置非WiFi提示
        player.setNeedShowWifiTip(false);
        player.setRotateViewAuto(false);
        player.setRotateViewAuto(false);
        player.setIsTouchWiget(true);
        //增加旋转辅助
        orientationUtils = new OrientationUtils(this, player);
        orientationUtils.setEnable(false);
        //是否显示全屏按钮
        if (playTime > 0) {
            // With a time limit the fullscreen button is hidden; without one it stays visible and
            // is wired below to rotate and enter fullscreen.
            player.getFullscreenButton().setVisibility(View.GONE);
        } else {
            player.getFullscreenButton().setVisibility(View.VISIBLE);
        }
        // 设置返回按钮点击事件
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the player's back button through the same path as the system back key.
                onBackPressed();
            }
        });
        // 设置点击全屏按钮的事件
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                player.startWindowFullscreen(VideoActivity.this, true, true);
            }
        });

        player.setGSYVideoProgressListener(new com.shuyu.gsyvideoplayer.c.d_2() {
            @Override
            public void a(int progress, int secProgress, int currentPosition, int duration) {
                //当课程播放大于限制的时间禁止继续播放
                if (playTime > 0 && currentPosition >= playTime * 1000) {
                    // Example: playTime 30 pauses once currentPosition reaches 30000; a limit of 0
                    // never pauses here.
                    player.onVideoPause();
                    VideoActivity.this.showLoginPrompt();
                }
            }
        });

        player.setVideoAllCallBack(new com.shuyu.gsyvideoplayer.c.b_2() {
            @Override
            public void b(String url, Object... objects) {
                super.b(url, objects);
            }

            @Override
            public void d(String url, Object... objects) {
                super.d(url, objects);
            }

            @Override
            public void k(String url, Object... objects) {
                super.k(url, objects);
            }

            @Override
            public void l(String url, Object... objects) {
                super.l(url, objects);
            }

            @Override
            public void m(String url, Object... objects) {
                super.m(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 提示登录弹出框
     */
    private void showLoginPrompt() {
        HintDialogBuilder loginPrompt = buildTrialDialog();

        loginPrompt.showHintDialog();
    }

    private HintDialogBuilder buildTrialDialog() {
        HintDialogBuilder dialogFragment = new HintDialogBuilder(this);

        // The cancel button goes through onBackPressed, so it behaves like the back key, including
        // the orientation reset.
        dialogFragment.setTitle("提示信息").setMessage("如果您想观看完整视频，请登录或者注册？").setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击左边按钮要执行的代码
                onBackPressed();
            }
        });
        dialogFragment.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击右边按钮要执行的代码
                player.release();
                finish();
                // sureUrl is loaded after finish has been called; this needs
                // MainActivity.mainWebView to already hold a web view.
                if(sureUrl != null) {
                    MainActivity.mainWebView.loadUrl(sureUrl);
                }
            }
        });

        return dialogFragment;
    }

}
