/*
 * Tests the password keyboard through a bare PwdEditText set as an empty activity's content. show
 * turns input on and runs the main looper so the keyboard window builds its pages. Character keys
 * are found through KeyboardDialogsTest.key and clicked, while control keys are clicked by id in
 * the latest dialog. The field's raw value holds the typed characters, and its visible text holds
 * one bullet per character. Two tests change the keyboard's viewAttr before calling show, so those
 * entries are in place before the pages are built.
 */
package com.misarel.safekb.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.safekb.api.PwdEditText;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.dialog.KeyboardDialogsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Rules of the keyboard pages, driven by clicking the keys of the letter page's window. */
@RunWith(RobolectricTestRunner.class)
public class PasswordKeyboardTest {

    private PwdEditText field;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new PwdEditText(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(field);
    }

    private void show() {
        field.setInputEnabled(true);
        shadowOf(Looper.getMainLooper()).idle(); // the keyboard window attaches its pages
    }

    private PasswordKeyboard keyboard() {
        // Reads the field's private "keyboard" field by reflection, so renaming that field breaks
        // every test here.
        return ReflectionHelpers.getField(field, "keyboard");
    }

    private View key(String desc) {
        return KeyboardDialogsTest.key(keyboard(), desc);
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // Each character is typed by clicking the key found for it. If no key is found,
            // calling performClick on the null result throws and the test fails.
            key("" + c).performClick();
        }
    }

    private void click(int id) {
        // Control keys are looked up in the most recently shown dialog, which after show must be
        // the keyboard's window.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void letterShiftLastsForOneKey() {
        show();
        click(R.id.misarel_kb_id_key_switch_shift);
        // After shift the letter page carries capitals, so lower-case q is missing. Typing Q drops
        // the shift again, so Q disappears and the next key, w, is lower case.
        assertNull(key("q"));
        type("Q");
        assertNull(key("Q"));
        type("w");
        assertEquals("Qw", field.getRawValue());
        // Two bullet characters (U+2022) stand for the two typed characters; the real value is
        // only in getRawValue.
        assertEquals("\u2022\u2022", field.getText().toString());
    }

    @Test
    public void signPageShiftTogglesSymbolSets() {
        show();
        click(R.id.misarel_kb_id_key_switch_kb_sign);
        TextView shift = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.misarel_kb_id_key_switch_shift);
        type("1");
        // The sign page opens on a set without the euro sign. Shift swaps to the other set and
        // relabels itself: "123" on the second set and "#+=" on the first. Unlike the letter
        // shift, it stays in force for both € and {.
        assertNull(key("\u20ac"));
        shift.performClick();
        assertEquals("123", shift.getText().toString());
        type("\u20ac{");
        shift.performClick();
        assertEquals("#+=", shift.getText().toString());
        // Back on the first set, { is missing again, while $ and space are typed from this set.
        assertNull(key("{"));
        type("$ ");
        assertEquals("1\u20ac{$ ", field.getRawValue());
    }

    @Test
    public void deleteRemovesSelectionElseCharBeforeCursor() {
        show();
        type("abcd");
        // Selection 1-3 covers b and c, so one delete leaves "ad". With the cursor then after a,
        // the next delete removes a. At position 0, delete changes nothing.
        field.setSelection(1, 3);
        click(R.id.misarel_kb_id_key_delete);
        assertEquals("ad", field.getRawValue());
        assertEquals(2, field.length());
        click(R.id.misarel_kb_id_key_delete);
        assertEquals("d", field.getRawValue());
        field.setSelection(0);
        click(R.id.misarel_kb_id_key_delete);
        assertEquals("d", field.getRawValue());
    }

    @Test
    public void inputStopsAtMaximumLength() {
        // Set before show: with maxlen 4 the fifth key, b, is ignored, and the visible bullets
        // also stop at four.
        keyboard().viewAttr.put("maxlen", "4");
        show();
        type("zxcvb");
        assertEquals("zxcv", field.getRawValue());
        assertEquals(4, field.length());
    }

    @Test
    public void shuffledKeysHoldTheSameCharacters() {
        keyboard().viewAttr.put("random", "true");
        show();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.misarel_kb_id_group_1, R.id.misarel_kb_id_group_2, R.id.misarel_kb_id_group_3}) {
            ViewGroup row = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++) {
                if ("input".equals(row.getChildAt(i).getTag())) {
                    shown.append(row.getChildAt(i).getContentDescription());
                }
            }
        }
        // Reading the three letter rows in order would give the unshuffled sequence. Shuffling
        // must change that order, while the sorted comparison proves each of the 26 letters still
        // appears exactly once.
        assertNotEquals("qwertyuiopasdfghjklzxcvbnm", shown.toString());
        char[] sorted = shown.toString().toCharArray();
        Arrays.sort(sorted);
        assertEquals("abcdefghijklmnopqrstuvwxyz", new String(sorted));
        assertNotNull(key(" "));
        // a key may also keep its place: both orders of two keys come up
        Set<String> orders = new HashSet<>();
        // If each order of the two keys came up half the time, missing one of them in 200 tries
        // would have odds of 2 in 2^200.
        for (int i = 0; i < 200; i++) {
            orders.add(KeyShuffler.shuffle("ab", true));
        }
        assertEquals(2, orders.size());
    }
}
