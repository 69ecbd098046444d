/*
 * Follows a share request from the page's JavaScript bridge to the share board. SysJsImpl.getShare
 * takes the share JSON and starts CustomShareBoardActivity, and the board is then built from that
 * same intent. Clicking the moments target without the messaging client installed shows the
 * not-installed toast and finishes the board.
 */
package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.web.WebBridge;
import com.sz.yuanqu.health.webview.SysJsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomShareBoardActivityTest {

    @Test
    public void pageShareOpensTheBoardWhichReportsMissingWeChat() {
        Activity host = Robolectric.setupActivity(Activity.class);
        new SysJsImpl(host, new WebBridge(null, host), null, null)
                .getShare("{\"title\":\"健康园区\",\"description\":\"d\",\"url\":\"https://app.example.com/s\"}");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomShareBoardActivity.class.getName(), started.getComponent().getClassName());

        // The board is built from the started intent, so it sees whatever extras the bridge
        // attached.
        Activity board = Robolectric.buildActivity(CustomShareBoardActivity.class, started).setup().get();
        board.findViewById(R.id.share_moments).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(board.isFinishing());
    }
}
