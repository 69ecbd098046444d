/*
 * Tests BitmapLoader against a StandInServer. The first loadBitmap for a URL returns null and
 * later answers its own listener with the bitmap and position. A repeat call for that URL returns
 * the same bitmap at once, and a file saved under HYZX/buttomImage answers a new loader by file
 * name. A failed download reaches the listener as null.
 */
package com.sz.yuanqu.health.util;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    private StandInServer server;
    /**
     * One entry per callback: the bitmap and the position it was passed.
     */
    private final List<Object[]> loaded = new ArrayList<>();
    private final BitmapLoader.ImageLoadListener listener = new BitmapLoader.ImageLoadListener() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, int position) {
            loaded.add(new Object[]{bitmap, position});
        }
    };
    /**
     * Fails the test if called; used where the answer must come straight back from loadBitmap.
     */
    private final BitmapLoader.ImageLoadListener none = new BitmapLoader.ImageLoadListener() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, int position) {
            fail("no download expected");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppHere();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitLoaded() throws InterruptedException {
        // Waits for a first callback, then requires that there is exactly one.
        await(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
    }

    @Test
    public void downloadsOnceThenAnswersFromMemoryAndFromItsCacheFolder() throws Exception {
        String url = server.baseUrl() + "/files/cover.png";
        BitmapLoader loader = new BitmapLoader();
        assertNull(loader.loadBitmap(url, 7, listener));
        awaitLoaded();
        Bitmap bitmap = (Bitmap) loaded.get(0)[0];
        assertEquals(32, bitmap.getWidth());
        assertEquals(7, loaded.get(0)[1]);
        // The same URL comes straight from memory as the same instance, and the listener is not
        // called.
        assertSame(bitmap, loader.loadBitmap(url, 8, none));

        File cached = new File(Environment.getExternalStorageDirectory() + "/HYZX/buttomImage/cover.png");
        // The file is written in the background, so the test waits until it has content.
        await(() -> cached.length() > 0);
        // A new loader with a different path but the same file name, cover.png, is answered at
        // once from the saved file, 32 pixels high.
        Bitmap fromDisk = new BitmapLoader().loadBitmap(server.baseUrl() + "/elsewhere/cover.png", 9, none);
        assertNotNull(fromDisk);
        assertEquals(32, fromDisk.getHeight());
        // Runs whatever is still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDownloadAnswersTheListenerOfItsOwnCall() throws Exception {
        final List<Integer> other = new ArrayList<>();
        BitmapLoader loader = new BitmapLoader();
        loader.loadBitmap(server.baseUrl() + "/files/cover.png", 1, listener);
        // guide.pdf is not an image, but its listener is still called, with position 2, and
        // independently of the first call.
        loader.loadBitmap(server.baseUrl() + "/files/guide.pdf", 2, new BitmapLoader.ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, int position) {
                other.add(position);
            }
        });
        awaitLoaded();
        assertEquals(1, loaded.get(0)[1]);
        await(() -> !other.isEmpty());
        assertEquals("[2]", other.toString());
    }

    /** Native graphics: the legacy shadow throws where the platform answers null for no stream. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedDownloadAnswersNullWithThePosition() throws Exception {
        // missing.png is not served; the call returns null, and the listener later gets a null
        // bitmap with position 3.
        assertNull(new BitmapLoader().loadBitmap(server.baseUrl() + "/files/missing.png", 3, listener));
        awaitLoaded();
        assertNull(loaded.get(0)[0]);
        assertEquals(3, loaded.get(0)[1]);
    }
}
