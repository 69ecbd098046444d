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
        app.getSharedPreferences("yqhealth_config", Context.MODE_PRIVATE).edit()
                .putInt("environment", environment).commit();
        app.onCreate();
    }

    private static void assertSm2Key(String hex) {
        assertTrue(GMNamedCurves.getByName("sm2p256v1").getCurve().decodePoint(Hex.decode(hex)).isValid());
    }

    @Test
    public void storedEnvironmentPicksTheProfile() {
        restartWith(2);
        assertEquals("https://uat2.example.com/h5/privacy.html", ServiceUrls.prodEnvKey + ServiceUrls.prodEnvHost);
        assertEquals("uat2.example.com", ServiceUrls.prodPrivacyUrl);
        assertEquals(ServiceUrls.ecKeyUat, ServiceUrls.prodEnvId);
        assertSm2Key(ServiceUrls.prodEnvId);
        assertSm2Key(ServiceUrls.prodEnvTag);

        restartWith(3);
        assertEquals("https://app.example.com/h5/index.html", ServiceUrls.prodEnvKey + ServiceUrls.prodEnvPort);
        assertEquals(ServiceUrls.ecKeyProd, ServiceUrls.prodEnvId);
        assertSm2Key(ServiceUrls.prodEnvId);
        assertSm2Key(ServiceUrls.prodEnvTag);

        // an unknown index keeps the profile in force
        restartWith(9);
        assertEquals("app.example.com", ServiceUrls.prodPrivacyUrl);

        restartWith(0);
        assertEquals("sit.example.com", ServiceUrls.prodPrivacyUrl);
        ServiceUrls.isProduction = false;
        try {
            restartWith(0);
            assertEquals("https://app.example.com/download", ServiceUrls.prodEnvPath);
        } finally {
            ServiceUrls.isProduction = true;
        }
    }
}
