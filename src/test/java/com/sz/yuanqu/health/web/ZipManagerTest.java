/*
 * Checks that ZipManager.deleteZip removes one unpacked folder under the Zips folder in the files
 * directory and leaves its neighbour untouched.
 */
package com.sz.yuanqu.health.web;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ZipManagerTest {

    /** No package list can be read (see EncryptUtils), so every title falls back to id 100001. */
    @Test
    public void deleteZipRemovesTheDefaultIdsUnpackedFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ZipManager keeps a static singleton. Clearing it makes getInstance build a new one bound
        // to this test's activity and files directory.
        ReflectionHelpers.setStaticField(ZipManager.class, "instance", null);
        File zips = new File(activity.getFilesDir(), "Zips");
        File unpacked = new File(zips, "100001");
        File page = new File(unpacked, "pages/index.html");
        // The nested file proves the deletion is recursive, not a plain delete of an empty folder.
        assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
        File other = new File(zips, "100002");
        assertTrue(other.mkdirs());

        // The JSON names id 100002, yet the folder that must go is 100001, and 100002 must
        // survive.
        ZipManager.getInstance(activity).deleteZip("{\"id\":\"100002\",\"title\":\"体检报告\"}");
        // Deletion finishes off the test thread, so the test polls until the folder is gone.
        await(() -> !unpacked.exists());
        assertFalse(unpacked.exists());
        assertTrue(other.isDirectory());
    }
}
