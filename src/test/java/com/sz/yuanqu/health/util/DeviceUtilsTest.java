/*
 * Checks DeviceUtils' unit conversions and screen size under a fixed xhdpi configuration, along
 * with its root detection, one server profile and click throttling.
 */
package com.sz.yuanqu.health.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.sz.yuanqu.health.config.ServiceUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dpAndPxRoundHalvesAwayFromZeroAndTheScreenIsWidthByHeight() {
        // At xhdpi the density is 2, so 1.25 dp is 2.5 px and rounds up to 3, while 1.2 dp is 2.4
        // px and rounds to 2.
        assertEquals(3, DeviceUtils.dpToPx(context, 1.25f));
        assertEquals(2, DeviceUtils.dpToPx(context, 1.2f));
        // 5 px is 2.5 dp and becomes 3, and -5 px becomes -3 rather than the -2 Math.round would
        // give, so halves round away from zero.
        assertEquals(3, DeviceUtils.pxToDp(context, 5));
        assertEquals(-3, DeviceUtils.pxToDp(context, -5));
        assertEquals(2, DeviceUtils.pxToDp(context, 4));
        // 360 by 640 dp at density 2 gives 720 by 1280 pixels, width first. The string form joins
        // the two with an asterisk.
        assertArrayEquals(new int[]{720, 1280}, DeviceUtils.getScreenSize(context));
        assertEquals("720*1280", DeviceUtils.getScreenSizeString(context));
    }

    /** The build machines have su on PATH (/usr/bin/su), see BUILD.md. */
    @Test
    public void suOnPathCountsAsRooted() {
        assertTrue(DeviceUtils.hasSuInPath());
        assertTrue(DeviceUtils.isRooted());
    }

    /** BankApplicationTest covers profiles 0, 2, 3 and an unknown index. */
    @Test
    public void profileOneIsUat1WithTheUatKeys() {
        // applyProfile works by writing static fields of ServiceUrls, so the assertions read them
        // back directly. Profile 1 also selects the test EC keys.
        DeviceUtils.applyProfile(1);
        assertEquals("https://uat1.example.com/h5/index.html", ServiceUrls.pageServer + ServiceUrls.mainPath);
        assertEquals("uat1.example.com", ServiceUrls.serverIp);
        assertEquals("https://uat1.example.com/download", ServiceUrls.downloadUrl);
        assertEquals(ServiceUrls.ecKeyTest, ServiceUrls.ecKey);
        assertEquals(ServiceUrls.ecKeyTestSixPwd, ServiceUrls.ecKeySixPwd);
    }

    @Test
    public void twoQuickClicksRunOnce() {
        View view = new View(context);
        final int[] runs = {0};
        DeviceUtils.setThrottledClickListener(view, new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        // Both clicks arrive before the looper runs, so the throttle must drop the second. Idling
        // the main looper then runs any posted work before the count is read.
        view.performClick();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
    }
}
