/*
 * Checks that each SecurityChecker test stays false on the default Robolectric device. Each one
 * turns true only when its own trigger is planted: an installed package with a known hooking-tool
 * name for the device check, and the test-keys build tag for the system check.
 */
package com.sz.yuanqu.health.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SecurityCheckerTest {

    @Test
    public void deviceChecksFireOnlyOnTheirCondition() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(SecurityChecker.isDeviceCompromised(app));
        assertFalse(SecurityChecker.isSystemCompromised());
        assertFalse(SecurityChecker.isEnvironmentCompromised());

        PackageInfo hook = new PackageInfo();
        hook.packageName = "de.robv.android.xposed.installer";
        shadowOf(app.getPackageManager()).installPackage(hook);
        // The package only needs to be known to the package manager; no code is installed.
        assertTrue(SecurityChecker.isDeviceCompromised(app));

        String tags = Build.TAGS;
        // Build.TAGS is a static final field, so it is replaced by reflection. It is restored in
        // finally so the change cannot outlive this test, even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            assertTrue(SecurityChecker.isSystemCompromised());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }
}
