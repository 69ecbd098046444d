/*
 * Each test builds a plain Activity and a WebView whose evaluateJavascript only records scripts,
 * then wraps both in a WebBridge. A new SM2 key pair is generated for each test, and its public
 * point is written to both static ServiceUrls keys. Keys are clicked by content description on the
 * newest dialog window. The recorded scripts are then searched for a callback with a hex argument,
 * and sm2Decrypt opens that argument with the private key. idle() must run before the scripts are
 * read, since the dialogs post their scripts to the main looper.
 */
package com.sz.yuanqu.health.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.bean.KeyboardInfo;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.web.WebBridge;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The two password dialogs as the main page opens them: keys typed, SM2 value handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogsTest {

    private Activity activity;
    private WebBridge bridge;
    /**
     * Every script the bridge asked to run, in order; idle() returns it in List.toString form,
     * "[]" while nothing has run.
     */
    private final List<String> js = new ArrayList<String>();
    private AsymmetricCipherKeyPair keyPair;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The override keeps the script from running and records it instead, so no page has to be
        // loaded.
        WebView web = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                js.add(script);
            }
        };
        bridge = new WebBridge(web, activity);
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(
                new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()), new SecureRandom()));
        keyPair = gen.generateKeyPair();
        // getEncoded(false) gives the uncompressed point, 0x04 then X then Y, which is 65 bytes or
        // 130 hex characters.
        String pub = Hex.toHexString(((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false));
        // Both static keys get the same public key, so whichever one a dialog uses, sm2Decrypt can
        // open its output; each setUp overwrites the keys left by the previous test.
        ServiceUrls.ecKey = pub;
        ServiceUrls.ecKeySixPwd = pub;
    }

    private String sm2Decrypt(String hex) throws Exception {
        SM2Engine engine = new SM2Engine();
        // init(false, ...) puts the engine into decryption with the private key.
        engine.init(false, keyPair.getPrivate());
        byte[] data = Hex.decode(hex);
        return new String(engine.processBlock(data, 0, data.length), "UTF-8");
    }

    /**
     * Depth-first search for the first shown view whose content description equals desc; the + ""
     * turns a missing description into "null" rather than throwing, and null is returned when
     * nothing matches.
     */
    public static View key(View v, String desc) {
        if (v.isShown() && desc.equals(v.getContentDescription() + "")) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = key(((ViewGroup) v).getChildAt(i), desc);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks keys on the keyboard window that is showing. */
    private static void type(String keys) {
        // The newest dialog is the keyboard window, which sits above the password dialog, so the
        // keys are looked up there.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char c : keys.toCharArray()) {
            key(root, "" + c).performClick();
        }
    }

    private String idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return js.toString();
    }

    private String callbackArg(String function) {
        for (String s : js) {
            // Finds the first script that calls the function with one quoted lowercase-hex
            // argument, for example onPwd('04ab') gives 04ab; null is returned when no script
            // matches.
            Matcher m = Pattern.compile(Pattern.quote(function) + "\\('([0-9a-f]+)'\\)").matcher(s);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    @Test
    public void tradeDialogHandsPageSm2OfTypedDigitsAtFullLength() throws Exception {
        TradeKeyboardDialog dialog = new TradeKeyboardDialog(activity, bridge, "");
        dialog.show();
        // Showing the dialog posts no script.
        assertEquals("[]", idle());
        Dialog keyboard = ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());
        type("73910");
        EditText field = dialog.findViewById(R.id.txtPwd1);
        // The five typed digits show only as five U+2022 bullets, and no script has been sent yet.
        assertEquals("\u2022\u2022\u2022\u2022\u2022", field.getText().toString());
        assertEquals("[]", idle());
        // The sixth digit completes the password: the dialog passes curView.triggerInput the SM2
        // ciphertext of all six digits and closes both windows.
        type("4");
        idle();
        assertEquals("739104", sm2Decrypt(callbackArg("curView.triggerInput")));
        assertFalse(dialog.isShowing());
        assertFalse(keyboard.isShowing());
    }

    private SixPwdKeyboardDialog sixPwd(String type) {
        // Gson parses leniently, so unquoted names and single quotes are accepted; the Java text
        // \\\\d{6} becomes the JSON string \\d{6}, which is the regex \d{6}.
        KeyboardInfo info = new Gson().fromJson("{type:'" + type + "',minLength:'6',maxLength:'6',"
                + "regexStr:'\\\\d{6}',regexMsg:'six digits',pwdElementID:'pwd',jScallBack:'onPwd',jsAdjust:'adjust'}",
                KeyboardInfo.class);
        SixPwdKeyboardDialog dialog = new SixPwdKeyboardDialog(activity, bridge, info);
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void sixPwdDialogPassesRegexAndCallsBack() throws Exception {
        SixPwdKeyboardDialog dialog = sixPwd("num");
        // Showing the dialog calls jsAdjust with 'begin' and the element id pwd.
        assertTrue(idle().contains("adjust('begin','pwd','"));
        type("20");
        // After two keys the page field is set to two U+25CF masks.
        assertTrue(idle().contains("getElementById('pwd').value='●●'"));
        type("2451");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("202451", sm2Decrypt(callbackArg("onPwd")));
        // Once the callback has run, the last script is adjust with 'end', pwd and '0'.
        assertTrue(js.get(js.size() - 1).contains("adjust('end','pwd','0')"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixPwdDialogFailsRegexOnOkWithShortLetters() {
        // With type other and the keys a and b, OK is pressed on a value that fails \d{6}: the
        // toast shows regexMsg, onPwd is never called, and adjust 'end' is still sent.
        SixPwdKeyboardDialog dialog = sixPwd("other");
        type("ab");
        ShadowDialog.getLatestDialog().findViewById(R.id.misarel_kb_id_key_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("six digits", ShadowToast.getTextOfLatestToast());
        assertEquals(null, callbackArg("onPwd"));
        assertTrue(js.get(js.size() - 1).contains("adjust('end','pwd','0')"));
    }
}
