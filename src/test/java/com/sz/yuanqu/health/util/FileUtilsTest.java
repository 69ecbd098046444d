/*
 * Tests how FileUtils turns a Uri into a filesystem path and how it creates directories. The
 * nested Gallery provider is registered under a test authority, so content URIs resolve through a
 * real ContentResolver query. It returns a one-row cursor for item 1 and an empty cursor
 * otherwise.
 */
package com.sz.yuanqu.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** A gallery whose item "1" lies at /storage/emulated/0/DCIM/1.jpg; other tests override its query. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for, but each row holds a single
            // value, so addRow only works for a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("1".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/1.jpg"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] args) {
            return 0;
        }
    }

    @Test
    public void pathFromFileAndContentUrisOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Registration must come before the content URIs below, or the resolver finds no provider
        // for the authority.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // The file URI's percent escape is decoded, so %20 comes back as a space. A bare path with
        // no scheme is returned as given.
        assertEquals("/sdcard/a b.jpg", FileUtils.getPathFromUri(context, Uri.parse("file:///sdcard/a%20b.jpg")));
        assertEquals("/sdcard/a.jpg", FileUtils.getPathFromUri(context, Uri.parse("/sdcard/a.jpg")));
        assertEquals("/storage/emulated/0/DCIM/1.jpg",
                FileUtils.getPathFromUri(context, Uri.parse("content://gallery.test/images/1")));
        // Item 2 yields an empty cursor, and an empty result maps to null. A web scheme and a null
        // Uri map to null as well.
        assertNull(FileUtils.getPathFromUri(context, Uri.parse("content://gallery.test/images/2")));
        assertNull(FileUtils.getPathFromUri(context, Uri.parse("https://app.example.com/a.jpg")));
        assertNull(FileUtils.getPathFromUri(context, null));
    }

    @Test
    public void ensureDirMakesTheWholePathAndIgnoresAnEmptyOne() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b/c");
        // ensureDir creates all three missing levels at once and returns the path it was given.
        // Empty or null input yields an empty string rather than null.
        assertEquals(dir.getPath(), FileUtils.ensureDir(dir.getPath()));
        assertTrue(dir.isDirectory());
        assertEquals("", FileUtils.ensureDir(""));
        assertEquals("", FileUtils.ensureDir(null));
    }
}
