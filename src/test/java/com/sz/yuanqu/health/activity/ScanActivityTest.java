package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.webview.SysJsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private ScanActivity scan;

    /** The page asks MainActivity to scan (camera allowed); the ScanActivity it starts is opened. */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SysJsImpl) shadowOf(MainActivity.mainWebView).getJavascriptInterface("SysClientJs")).scanCode();
        scan = Robolectric.buildActivity(ScanActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void scanResultReachesThePageEscapedAndTheScannerCloses() {
        scan.a("No.1 '码'");
        assertEquals("javascript:curView.scanCodeResult('No\\u002e1\\u0020\\u0027\\u7801\\u0027')",
                shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void darknessTipIsAddedOnceAndRemovedWhenLightReturns() {
        ScanBoxView box = ((ZBarView) scan.findViewById(R.id.zbarview)).getScanBoxView();
        String tip = box.getTipText();
        scan.a(true);
        scan.a(true);
        assertEquals(tip + "\n环境过暗，请打开闪光灯", box.getTipText());
        scan.a(false);
        assertEquals(tip, box.getTipText());
    }
}
