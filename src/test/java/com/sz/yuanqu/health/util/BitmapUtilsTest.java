/*
 * Tests BitmapUtils: calculateInSampleSize on given outWidth and outHeight, decodeSampledFile on a
 * 400x300 PNG, and compressToLimit against the JPEG that a loop of quality steps finds to fit 2048
 * KB. Random noise keeps that JPEG too large at quality 100.
 */
package com.sz.yuanqu.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * Only outWidth and outHeight are set, as after a bounds-only decode.
     */
    private static int sample(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void sampleSizeDoublesWhileBothHalvesStayAboveTheRequest() {
        // Half of 4000x3000 is 2000x1500; the size doubles only while both halves divided by it
        // are strictly above the request, so 1000x750 stops at 2, because 750 is not above 750,
        // while 500x375 reaches 4.
        assertEquals(2, sample(4000, 3000, 1000, 750));
        assertEquals(4, sample(4000, 3000, 500, 375));
        assertEquals(1, sample(4000, 3000, 4000, 3000));
        // A requested height of 3000 is not below the half height of 1500, so no reduction is made
        // however small the width.
        assertEquals(1, sample(4000, 3000, 100, 3000));
    }

    @Test
    public void decodeSampledFileDecodesAtTheSampleSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Halves of 200x150 are above 100x75 at size 1, but 75 is not above 75 at size 2, so the
        // image decodes at sample 2 as 200x150.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(file.getPath(), 100, 75);
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    /** The JPEG of the first quality (100, 95, ...) that fits in 2048 KB. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressToLimitLowersTheJpegQualityUntil2MbFit() {
        int size = 1300;
        int[] noise = new int[size * size];
        Random random = new Random(3);
        for (int i = 0; i < noise.length; i++) {
            // Opaque random colours compress poorly, so even a 1300x1300 JPEG is over 2 MB at
            // quality 100.
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap photo = Bitmap.createBitmap(noise, size, size, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 105;
        do {
            quality -= 5;
            jpeg.reset();
            photo.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        } while (jpeg.size() / 1024 > 2048);
        // Guards that the loop stepped below 100, so the test really covers a retry.
        assertTrue("no retry needed: " + quality, quality < 100);
        Bitmap expected = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // sameAs compares dimensions, config and pixels, so compressToLimit must yield exactly the
        // decode of that JPEG.
        assertTrue(expected.sameAs(BitmapUtils.compressToLimit(photo)));
    }
}
