/*
 * Tests the jobs of SysJsImpl, the object MainActivity registers on its WebView as SysClientJs.
 * Most jobs answer the page by evaluating a javascript: call on mainWebView, which the js helper
 * reads after idling the main looper. Others show dialogs, start activities for a result or show a
 * toast. Each test builds a fresh MainActivity, so the interface and WebView are new, while
 * preferences and the clipboard belong to the application.
 */
package com.sz.yuanqu.health.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.activity.GestureEditActivity;
import com.sz.yuanqu.health.activity.MainActivity;
import com.sz.yuanqu.health.activity.MainActivityJobsTest;
import com.sz.yuanqu.health.activity.ShowDateActivity;
import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** SysJsImpl's own jobs, called on the instance MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class SysJsImplTest {

    private Application app;
    private MainActivity main;
    private SysJsImpl sys;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sys = (SysJsImpl) shadowOf(MainActivity.mainWebView).getJavascriptInterface("SysClientJs");
    }

    /**
     * Answers are posted to the main thread, so the looper must run before the last evaluated
     * script is read.
     */
    private String js() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MainActivity.mainWebView).getLastEvaluatedJavascript();
    }

    /**
     * Reads the text of a dialog child by view id. The id must name a TextView in that dialog's
     * layout.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void alertInfoAnswersTheChosenButtonAndAlertDialogCloses() {
        // With tow_btn YES and no title, the dialog shows a default title, and the text given as
        // left_text appears on the right view.
        sys.alertinfo("{\"msg\":\"确认取消预约？\",\"tow_btn\":\"YES\",\"left_text\":\"确定\",\"right_text\":\"取消\","
                + "\"callphone\":\"NO\",\"callback\":\"onConfirm\"}");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("系统提示", text(confirm, R.id.title));
        assertEquals("确定", text(confirm, R.id.right));
        confirm.findViewById(R.id.right).performClick();
        // The right view answers true to the named callback and closes the dialog.
        assertEquals("javascript:onConfirm(true)", js());
        assertFalse(confirm.isShowing());

        sys.alertDialog("{\"title\":\"提示\",\"msg\":\"已提交\",\"bnt_txt\":\"确定\"}");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("已提交", text(alert, R.id.message));
        alert.findViewById(R.id.left).performClick();
        assertFalse(alert.isShowing());
        // a message that is not JSON shows nothing
        sys.alertinfo("确认取消预约？");
        sys.alertDialog("已提交");
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void copyTrimsIntoTheClipboardAndPasteReadsIt() {
        // copy trims the spaces before storing, so paste, given null here, returns the bare
        // number.
        sys.copy("  13800000000 ");
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", sys.paste(null));
    }

    @Test
    public void setPasswordIsMd5OfTheDecodedTextPlusTheTextInBase64() throws Exception {
        String text = Base64.encodeToString("abc123".getBytes(), Base64.NO_WRAP);
        // The MD5 is printed as 32 lowercase hex digits, zero-padded at the front.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("abc123".getBytes())));
        // The input is Base64 of the plain text. The result is the MD5 of the decoded text
        // followed by the input encoded in Base64 again.
        assertEquals(md5 + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP), sys.setPassword(text));
    }

    @Test
    public void readContactsAnswersMobileNumbersWithTheirInitial() {
        // The contacts provider from MainActivityJobsTest is registered under the real contacts
        // authority, so the query reaches it.
        Robolectric.setupContentProvider(MainActivityJobsTest.Contacts.class, ContactsContract.AUTHORITY);
        sys.readContacts("onContacts");
        // Each contact comes back as its name, its mobile number and an upper-case initial in key,
        // inside a JSON array passed to the callback.
        assertEquals("javascript:onContacts([{\"name\":\"张三\",\"phone\":\"13800000000\",\"key\":\"Z\"}])", js());
    }

    @Test
    public void datePickerOpensWithThePagesRangeAndAnswersThePickedDate() {
        sys.openDatePicker("{\"text\":\"2024-03-15\",\"format\":\"yyyy-MM-dd\",\"min\":\"2020-01-01\","
                + "\"max\":\"2030-12-31\",\"callback\":\"onDate\"}");
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started with request code 10, and the page's min is passed through as a
        // string extra.
        assertEquals(10, pick.requestCode);
        assertEquals("2020-01-01", pick.intent.getStringExtra("min"));
        // The picker activity is built from that intent and confirmed. Its result is fed back to
        // MainActivity, which passes the date to the callback in quotes.
        ShowDateActivity date = Robolectric.buildActivity(ShowDateActivity.class, pick.intent).setup().get();
        date.findViewById(R.id.mBtn_yes).performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        assertEquals("javascript:onDate(\"2024-03-15\")", js());
    }

    @Test
    public void datePickerOpensOnTodayWithinItsOwnRangeWhenThePageDatesDoNotParse() {
        // The text is not in the given format and both bounds are empty, so the picker falls back
        // to today's date and its own limits.
        sys.openDatePicker("{\"text\":\"15/03/2024\",\"format\":\"yyyy-MM-dd\",\"min\":\"\",\"max\":\"\",\"callback\":\"onDate\"}");
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ShowDateActivity date = Robolectric.buildActivity(ShowDateActivity.class, pick.intent).setup().get();
        date.findViewById(R.id.mBtn_yes).performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        // Confirming without changes answers today's date in the page's format.
        assertEquals("javascript:onDate(\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\")", js());
    }

    @Test
    public void gesturePasswordSwitchesEditsAndReportsThePerUserFlag() {
        PrefsManager prefs = PrefsManager.getInstance();
        // The stored phone number is the key under which the per-user gesture flag is kept.
        prefs.putString(app, YnetSettings.phoneNumberKey, "13800000000");
        sys.selectGesturePassWord("{\"type\":3,\"callback\":\"onGesture\"}");
        // Type 3 only reports. The first number is the flag, which is 0 while gesture passwords
        // are off.
        assertEquals("javascript:onGesture(0,0)", js());

        // With the feature off, type 1 opens GestureEditActivity with index 1 instead of
        // answering.
        sys.selectGesturePassWord("{\"type\":1,\"callback\":\"onGesture\"}");
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("index"));

        // Once the global switch is on, type 1 answers 1 and also stores true under the user's
        // phone number.
        prefs.putBoolean(app, YnetSettings.enableGesturePassWordKey, true);
        sys.selectGesturePassWord("{\"type\":1,\"callback\":\"onGesture\"}");
        assertEquals("javascript:onGesture(1,0)", js());
        assertTrue(prefs.getBoolean(app, "13800000000", false));
        // Evaluating an empty script clears the last evaluated one, so the next assertion can only
        // pass on a fresh answer.
        MainActivity.mainWebView.evaluateJavascript("", null);
        sys.selectGesturePassWord("{\"type\":3,\"callback\":\"onGesture\"}");
        assertEquals("javascript:onGesture(1,0)", js());

        // Type 2 opens the editor with index 2.
        sys.selectGesturePassWord("{\"type\":2,\"callback\":\"onGesture\"}");
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("index"));
    }

    @Test
    public void notificationsOffAsksToOpenTheAppSettings() {
        sys.isNotificationEnabled();
        // Notifications are allowed by default, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        // Setting the post-notification app op to ignored makes notifications look switched off
        // for this app.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        sys.isNotificationEnabled();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您没有开始通知权限，请点击确定开启", text(ask, R.id.txt_msg));
        ask.findViewById(R.id.btn_pos).performClick();
        // The cast selects the activity shadow, whose started-intent queue holds the settings
        // intent. The positive button opens this app's details page through a package: URI.
        Intent settings = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
