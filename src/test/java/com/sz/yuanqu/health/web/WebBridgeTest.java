/*
 * Tests WebBridge's messages on the main looper. Each send returns an id, and the callback later
 * receives that id together with the payload. Nothing runs until the test idles the looper, so the
 * order of the idle calls fixes what has run at each assertion.
 */
package com.sz.yuanqu.health.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.sz.yuanqu.health.listener.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** WebBridge with its MessageHandler. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private Activity activity;
    private WebView web;
    private WebBridge bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new WebView(activity);
        // Each test gets a fresh bridge, so ids start again from their first value.
        bridge = new WebBridge(web, activity);
    }

    @Test
    public void callbacksRunOnceNumberedFrom2000() {
        final List<String> calls = new ArrayList<>();
        ValueCallback callback = new ValueCallback() {
            @Override
            public void onResult(int retCode, Object obj) {
                calls.add(retCode + "=" + obj);
            }
        };
        // Ids count up from 2000 while messages are pending. The delayed message, sent while the
        // first is still queued, takes 2001.
        assertEquals(2000, bridge.sendMessage("a", callback));
        assertEquals(2001, bridge.sendDelayedMessage(1000, null, callback));
        // Idling runs only work that is already due, so the 1000 ms message is still waiting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2000=a]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[2000=a, 2001=null]", calls.toString());
        // With both earlier messages delivered, the next id is 2000 again. Ids are reused once
        // their callbacks have run, and each callback ran only once.
        assertEquals(2000, bridge.sendDelayedMessage(500, "b", callback));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[2000=a, 2001=null, 2000=b]", calls.toString());
    }

    @Test
    public void aPlainUrlIsLoadedAndWithoutAWebViewNothingIsSent() {
        // Load requests use the fixed id 1001. A plain URL goes through loadUrl, so no JavaScript
        // is evaluated.
        assertEquals(1001, bridge.sendLoadUrl("https://app.example.com/h5/index.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example.com/h5/index.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        // With a null WebView the call still returns 1001 but loads nothing, so the last loaded
        // URL is still the earlier one.
        assertEquals(1001, new WebBridge(null, activity).sendLoadUrl("https://app.example.com/other.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example.com/h5/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
