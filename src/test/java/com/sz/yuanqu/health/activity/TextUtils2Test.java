/*
 * Checks TextUtils2's two checks: isWellFormed rejects U+FFFD and U+FFFF but accepts U+FFFC and
 * U+FFFE, and containsReplacementChar spots U+FFFD after its UTF-8 bytes were read as ISO-8859-1.
 */
package com.sz.yuanqu.health.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextUtils2Test {

    @Test
    public void theReplacementCharacterAndU_FFFFAreNotWellFormed() {
        assertTrue(TextUtils2.isWellFormed("张三 abc \ufffc\ufffe"));
        assertFalse(TextUtils2.isWellFormed("张\ufffd"));
        assertFalse(TextUtils2.isWellFormed("\uffff"));
    }

    @Test
    public void replacementCharacterReadAsLatin1IsFound() throws Exception {
        // U+FFFD is the three UTF-8 bytes EF BF BD, so read as ISO-8859-1 it becomes three Latin-1
        // characters and no U+FFFD is left.
        String garbled = new String("张\ufffd".getBytes("UTF-8"), "ISO-8859-1");
        assertTrue(TextUtils2.containsReplacementChar(garbled));
        assertFalse(TextUtils2.containsReplacementChar("张三"));
    }
}
