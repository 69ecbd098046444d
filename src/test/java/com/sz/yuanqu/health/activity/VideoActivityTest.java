/*
 * Checks the video screen that the page opens. Each test starts a StandInServer, has
 * MainActivity's SysClientJs interface receive a playVideoURL JSON, and builds the VideoActivity
 * from the intent that MainActivity starts. Main-looper time is then advanced to play the video. A
 * playTime of 30 pauses playback at the limit and shows a single login prompt whose right button
 * loads sureUrl in the main web view. A playTime of 0 plays for 600 seconds with no prompt, and
 * back first leaves fullscreen before it closes the screen.
 */
package com.sz.yuanqu.health.activity;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.webview.SysJsImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * A new server is started before each test and stopped after it, and pointAppHere sends the
     * app's requests to it, so the playUrl, cover and sureUrl built from baseUrl all resolve.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page asks MainActivity to play a video; answers the VideoActivity it starts. */
    private VideoActivity open(int playTime) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SysJsImpl js = (SysJsImpl) shadowOf(MainActivity.mainWebView).getJavascriptInterface("SysClientJs");
        String base = server.baseUrl();
        // The JSON is concatenated by hand, so base must not contain a quote; playTime is 30 in
        // one test and 0 in the other.
        js.playVideoURL("{\"pageTitle\":\"课程\",\"playUrl\":\"" + base + "/files/course.mp4\",\"videoImgUrl\":\""
                + base + "/files/cover.png\",\"sureUrl\":\"" + base + "/h5/index.html#login\",\"playTime\":" + playTime + "}");
        // getNextStartedActivity hands back the intent that MainActivity sent, so VideoActivity
        // gets the extras that came from the JSON above.
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, and
        // the first match is clicked; with no match get(0) throws.
        found.get(0).performClick();
    }

    private static void play(long seconds) {
        // idleFor moves the main looper's clock ahead and runs each message that falls due, so the
        // trial timer counts these seconds without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void trialLimitPausesTheVideoAndTheLoginPromptOpensTheSurePage() throws Exception {
        VideoActivity video = open(30);
        final StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) video.findViewById(R.id.videoView);
        final ImageView cover = (ImageView) ((ViewGroup) player.getChildAt(0)).getChildAt(0);
        // The cover is loaded from the server on another thread, so the test polls until its
        // drawable is set.
        await(() -> cover.getDrawable() != null);
        assertEquals(View.GONE, player.getFullscreenButton().getVisibility());
        assertEquals("课程", player.getTitleTextView().getText().toString());

        press(player, "播放");
        // Playing 29 seconds and then 2 more puts the prompt between 29 and 31 seconds, around the
        // 30-second playTime.
        play(29);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        play(2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("如果您想观看完整视频，请登录或者注册？", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        // Ten further seconds still show one dialog, because playback stopped at the limit and no
        // second prompt is raised.
        play(10);
        assertEquals("paused: no second prompt", 1, ShadowDialog.getShownDialogs().size());

        prompt.findViewById(R.id.right).performClick();
        assertTrue(video.isFinishing());
        assertEquals(server.baseUrl() + "/h5/index.html#login", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
    }

    @Test
    public void withoutALimitItPlaysOnAndBackLeavesFullscreenFirst() {
        VideoActivity video = open(0);
        StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) video.findViewById(R.id.videoView);
        press(player, "播放");
        play(600);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        player.getFullscreenButton().performClick();
        ViewGroup content = (ViewGroup) video.findViewById(android.R.id.content);
        // Fullscreen adds a second view to the content frame; the first back removes it and leaves
        // the activity open.
        assertEquals(2, content.getChildCount());
        video.onBackPressed();
        assertEquals(1, content.getChildCount());
        assertFalse(video.isFinishing());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }
}
