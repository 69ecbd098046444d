package com.sz.yuanqu.health.activity;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.dialog.MapChooserDialog;
import com.sz.yuanqu.health.dialog.SixPwdKeyboardDialog;
import com.sz.yuanqu.health.dialog.TradeKeyboardDialog;
import com.sz.yuanqu.health.service.LocService;
import com.sz.yuanqu.health.util.FileUtilsTest;
import com.sz.yuanqu.health.webview.SysJsImpl;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;

import standin.StandInServer;

/**
 * The listener jobs that open dialogs, ask permissions, use the keyboard crypto, the version
 * server or the location service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    /** Phone contacts: name, sort key, number. */
    public static class Contacts extends FileUtilsTest.Gallery {
        /**
         * Each row is display name, sort key and number. The contact test expects the first row.
         */
        static final String[][] ROWS = {{"张三", "zhang san", "13800000000"},
                {"总机", "zong ji", "051265000000"}, {"短号", "duan hao", "6601"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] r : ROWS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = projection[i].equals("display_name") ? r[0] : projection[i].equals("sort_key") ? r[1] : r[2];
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private Application app;
    private MainActivity main;
    private SysJsImpl sys;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is read back from the static mainWebView under the name the page uses, so
        // tests call the same object the page would.
        sys = (SysJsImpl) shadowOf(MainActivity.mainWebView).getJavascriptInterface("SysClientJs");
    }

    private String js() {
        // Idles first so that JavaScript posted to the main looper has been evaluated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MainActivity.mainWebView).getLastEvaluatedJavascript();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanExplainsTheCameraPermissionThenStoresTheResultForGetQcInfo() {
        // The first call shows a permission explanation dialog. Its negative button answers the
        // page with refused=true and asks for no permission.
        sys.scanCode();
        assertTrue(dialog().isShowing());
        dialog().findViewById(R.id.btn_neg).performClick();
        assertEquals("javascript:curView.scanCodeResult({\"refused\":true})", js());

        // A second entry point reaches the same explanation. The positive button then requests
        // CAMERA, and the grant is delivered by hand so the scan activity starts.
        sys.getQcodeMenu();
        dialog().findViewById(R.id.btn_pos).performClick();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "QR-0001"));
        // The scan result can be read only once. The second read gives an empty string.
        assertEquals("QR-0001", sys.getQcInfo());
        assertEquals("", sys.getQcInfo());
    }

    @Test
    public void contactPickAnswersNameAndNumber() {
        // Registers Contacts under the contacts authority so the activity's query after the pick
        // reaches the fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        sys.getContact("onContact");
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("javascript:onContact({\"name\":\"张三\",\"phone\":\"13800000000\"})", js());
    }

    @Test
    public void externalMapOpensTheMapChooserWithThePagesPlace() {
        sys.openLocalAppMap("{\"latitude\":31.3,\"longitude\":120.6,\"name\":\"园区医院\"}");
        assertTrue(dialog() instanceof MapChooserDialog && dialog().isShowing());
        // The place name and longitude are read from the dialog's fields through reflection,
        // because they are only stored and not shown.
        assertEquals("园区医院", ReflectionHelpers.getField(dialog(), "poiName"));
        assertEquals(120.6, (double) ReflectionHelpers.getField(dialog(), "longitude"), 0);
    }

    @Test
    public void keyboardsOpenAndClose() {
        sys.showKeyboard();
        TradeKeyboardDialog trade = ReflectionHelpers.getField(main, "tradeDialog");
        assertTrue(trade.isShowing());
        // One hideKeyBoard call closes the trade keyboard here and the six-digit one below. Each
        // keyboard is fetched by its field name in MainActivity.
        sys.hideKeyBoard();
        assertFalse(trade.isShowing());

        sys.getKeyboardPwd("{\"type\":\"num\",\"minLength\":\"6\",\"maxLength\":\"6\",\"regexStr\":\"\\\\d{6}\","
                + "\"regexMsg\":\"请输入6位数字\",\"pwdElementID\":\"pwd\",\"jScallBack\":\"onPwd\",\"jsAdjust\":\"adjust\"}");
        SixPwdKeyboardDialog six = ReflectionHelpers.getField(main, "sixPwdDialog");
        assertTrue(six.isShowing());
        sys.hideKeyBoard();
        assertFalse(six.isShowing());
    }

    @Test
    public void encryptionIsSm2WithTheConfiguredKey() throws Exception {
        // Makes a fresh SM2 key pair on the sm2p256v1 curve. Its uncompressed public point, as
        // hex, becomes the configured key, so only this test's private key can read the result.
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ServiceUrls.ecKey = Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));

        sys.getEncryption("{\"data\":\"6222020000001234\",\"callback\":\"onEnc\"}");
        String js = js();
        assertTrue(js, js.startsWith("javascript:onEnc(\""));
        // Strips the 18-character prefix javascript:onEnc(" and the 2-character ending ") to leave
        // the hex cipher text.
        byte[] cipher = Hex.decode(js.substring(18, js.length() - 2));
        SM2Engine engine = new SM2Engine();
        engine.init(false, pair.getPrivate());
        assertEquals("6222020000001234", new String(engine.processBlock(cipher, 0, cipher.length), "UTF-8"));
    }

    /**
     * Waits with the shared await helper until the latest dialog is a non-null dialog other than
     * previous. If the dialog has not changed when the wait ends, the test fails with "no dialog".
     */
    private Dialog awaitNewDialog(Dialog previous) throws InterruptedException {
        await(() -> dialog() != previous && dialog() != null);
        assertTrue("no dialog", dialog() != previous);
        return dialog();
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void updateVersionShowsOptionalForcedOrNewestFromTheServer() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            server.pointAppHere();
            sys.updateVersion();
            Dialog optional = awaitNewDialog(null);
            assertEquals(app.getString(R.string.find_new_apk), title(optional));
            assertEquals(View.VISIBLE, optional.findViewById(R.id.right_all).getVisibility());

            server.updateType = "2";
            sys.updateVersion();
            Dialog forced = awaitNewDialog(optional);
            assertEquals(app.getString(R.string.find_new_apk), title(forced));
            assertEquals(View.GONE, forced.findViewById(R.id.right_all).getVisibility());

            server.serVersion = Baseactivity.appVersion;
            sys.updateVersion();
            assertEquals(app.getString(R.string.main_hint), title(awaitNewDialog(forced)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void locationInfoStartsLocServiceWhichStoresTheLastKnownPlace() throws Exception {
        // The permission, an enabled GPS provider and a last known location are all set before the
        // call, so the service can read a place at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.3);
        location.setLongitude(120.6);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        sys.getLocationInfo("{}");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocService.class.getName(), started.getComponent().getClassName());
        // The started intent is not run by itself, so the service is created and given one start
        // command by hand before the stored position is read.
        Robolectric.buildService(LocService.class, started).create().startCommand(0, 1);
        JSONObject position = new JSONObject(sys.getCurrentPosition());
        assertEquals(31.3, position.getDouble("latitude"), 1e-9);
        assertEquals(120.6, position.getDouble("longitude"), 1e-9);
    }
}
