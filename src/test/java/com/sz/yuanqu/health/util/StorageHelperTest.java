/*
 * Checks that StorageHelper follows the external storage state set through ShadowEnvironment,
 * reports a root path ending in a slash, and creates and finds directories by name under that
 * root.
 */
package com.sz.yuanqu.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Test
    public void directoriesLieUnderTheExternalStorageRoot() {
        // The state is set before any check because isSdCardMounted reads it on each call, as the
        // switch to removed at the end shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageHelper helper = new StorageHelper();
        assertTrue(StorageHelper.isSdCardMounted());
        String root = helper.getStoragePath();
        // The trailing slash means names can be appended to the root directly.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", root);

        assertFalse(helper.exists("androidApkUpdate"));
        helper.createDir("androidApkUpdate");
        assertTrue(helper.exists("androidApkUpdate"));
        // the download folders are joined both without and with a slash
        assertTrue(new File(root + "androidApkUpdate").isDirectory());
        assertTrue(new File(root + "/androidApkUpdate").isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(StorageHelper.isSdCardMounted());
    }
}
