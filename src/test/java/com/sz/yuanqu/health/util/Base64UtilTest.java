/*
 * Compares Base64Util with java.util.Base64 for random inputs of every length from 0 to 100 bytes
 * and round-trips each through decode. It also checks that a space follows each 60 output
 * characters, that decode skips surrounding whitespace, and that decode rejects characters outside
 * the alphabet.
 */
package com.sz.yuanqu.health.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Base64;
import java.util.Random;

public class Base64UtilTest {

    @Test
    public void roundTripsEveryPaddingCaseWithASpaceAfterEach60Characters() {
        Random random = new Random(1);
        // Lengths 0 to 100 cover all three remainders mod 3 and outputs past 60 characters, since
        // 45 bytes already encode to 60.
        for (int n = 0; n <= 100; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            String text = Base64Util.encode(data);
            String plain = Base64.getEncoder().encodeToString(data);
            assertEquals(plain, text.replace(" ", ""));
            // The separators sit at indexes 60, 121, 182 and so on: one space after each 60
            // characters.
            for (int i = 60; i < text.length(); i += 61) {
                assertEquals(' ', text.charAt(i));
            }
            assertArrayEquals(data, Base64Util.decode(text));
        }
        // Decoding skips the leading space and the trailing newline.
        assertArrayEquals("Man".getBytes(), Base64Util.decode(" TWFu\n"));
    }

    @Test
    public void aCharacterOutsideTheAlphabetIsRefused() {
        try {
            Base64Util.decode("TW*u");
            fail();
        } catch (RuntimeException e) {
            // The message names the refused character.
            assertEquals("unexpected code: *", e.getMessage());
        }
    }
}
