/*
 * Checks that SharePManager stores and reads values by their runtime type. String, Integer,
 * Boolean, Float and Long values round-trip, and a missing key returns the default.
 */
package com.talmelia.hospay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePManagerTest {

    @Test
    public void paramsAreStoredAndReadByTheTypeOfTheValue() {
        SharePManager prefs = new SharePManager(RuntimeEnvironment.getApplication());
        prefs.setParam("s", "M0001");
        prefs.setParam("i", 7);
        prefs.setParam("b", true);
        prefs.setParam("f", 1.5f);
        prefs.setParam("l", 1L << 40);
        prefs.setParam("d", 2.5d);
        assertEquals("M0001", prefs.getParam("s", ""));
        assertEquals(7, prefs.getParam("i", 0));
        assertEquals(true, prefs.getParam("b", false));
        assertEquals(1.5f, prefs.getParam("f", 0f));
        assertEquals(1L << 40, prefs.getParam("l", 0L));
        assertEquals(3, prefs.getParam("missing", 3));
        // SharedPreferences has no setter for double, so setParam stores no "d" entry.
        assertFalse(prefs.getShareP().contains("d"));
        assertNull(prefs.getParam("d", 2.5d));
        // A null default returns null even for a stored key, because the reader is chosen by the
        // default's type.
        assertNull(prefs.getParam("s", null));
    }
}
