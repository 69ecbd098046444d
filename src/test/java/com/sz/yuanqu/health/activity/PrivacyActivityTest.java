package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.sz.yuanqu.health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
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

    @Test
    public void privacyLinkOpensThePolicyPageInTheWebView() {
        AndyViewPagerActivity guide = Robolectric.buildActivity(AndyViewPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // Clicks the first clickable span in the dialog's content text, and that click starts the
        // privacy screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);

        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) controller.get().findViewById(R.id.webview);
        // The layout's web view wraps a platform WebView, and getView returns it so the
        // Robolectric shadow can read what it loaded.
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        assertEquals(server.baseUrl() + "/h5/privacy.html", shadowOf(view).getLastLoadedUrl());
        WebSettings settings = view.getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals("UTF-8", settings.getDefaultTextEncodingName());

        // Destroying the activity must also destroy the inner platform WebView.
        controller.destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void enterOnTheLastGuidePageOpensTheMainScreenWhileItsImageStillDraws() {
        ActivityController<AndyViewPagerActivity> guide = Robolectric.buildActivity(AndyViewPagerActivity.class).setup();
        guide.get().findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        List<View> pages = ReflectionHelpers.getField(guide.get(), "pageViews");
        // The last guide page's background bitmap is still usable after the main screen starts. It
        // is recycled only when the guide activity is destroyed.
        Bitmap shown = ((BitmapDrawable) pages.get(pages.size() - 1).getBackground()).getBitmap();
        assertFalse(shown.isRecycled());
        guide.destroy();
        assertTrue(shown.isRecycled());
    }
}
