/*
 * Checks that BankApplication.onCreate reads the stored environment index from the yqhealth_config
 * preferences and fills ServiceUrls' static fields for that profile. restartWith commits the index
 * and then reruns onCreate, so each assertion sees the fields written by the latest call.
 * ServiceUrls keeps its values in static fields between calls, which is why an unknown index can
 * leave the previous profile in force. isProduction is set back to true in finally.
 */
package com.sz.yuanqu.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sz.yuanqu.health.config.ServiceUrls;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankApplicationTest {

    private void restartWith(int environment) {
        BankApplication app = (BankApplication) RuntimeEnvironment.getApplication();
        // The index is written before onCreate runs, because onCreate is where it gets read.
        app.getSharedPreferences("yqhealth_config", Context.MODE_PRIVATE).edit()
                .putInt("environment", environment).commit();
        app.onCreate();
    }

    private static void assertSm2Key(String hex) {
        // Decodes the hex as a point on the sm2p256v1 curve and checks that it lies on the curve,
        // so a key of the wrong length or with altered digits fails here.
        assertTrue(GMNamedCurves.getByName("sm2p256v1").getCurve().decodePoint(Hex.decode(hex)).isValid());
    }

    @Test
    public void storedEnvironmentPicksTheProfile() {
        // Index 2 selects the test profile: its host for pages and server, and its test key as
        // ecKey.
        restartWith(2);
        assertEquals("https://uat2.example.com/h5/privacy.html", ServiceUrls.pageServer + ServiceUrls.privacyPath);
        assertEquals("uat2.example.com", ServiceUrls.serverIp);
        assertEquals(ServiceUrls.ecKeyTest, ServiceUrls.ecKey);
        assertSm2Key(ServiceUrls.ecKey);
        assertSm2Key(ServiceUrls.ecKeySixPwd);

        // Index 3 selects the production profile, with the production key as ecKey.
        restartWith(3);
        assertEquals("https://app.example.com/h5/index.html", ServiceUrls.pageServer + ServiceUrls.mainPath);
        assertEquals(ServiceUrls.ecKeyProd, ServiceUrls.ecKey);
        assertSm2Key(ServiceUrls.ecKey);
        assertSm2Key(ServiceUrls.ecKeySixPwd);

        // an unknown index keeps the profile in force
        restartWith(9);
        assertEquals("app.example.com", ServiceUrls.serverIp);

        // Index 0 selects a third host. With isProduction false, the download URL still points at
        // the production profile's host.
        restartWith(0);
        assertEquals("sit.example.com", ServiceUrls.serverIp);
        ServiceUrls.isProduction = false;
        try {
            restartWith(0);
            assertEquals("https://app.example.com/download", ServiceUrls.downloadUrl);
        } finally {
            ServiceUrls.isProduction = true;
        }
    }
}
