package com.sz.yuanqu.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sz.yuanqu.health.config.YnetSettings;
import com.sz.yuanqu.health.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import standin.StandInServer;

/**
 * The start command (not part of the test run): `mvn -q test -Dtest=AppLauncher`.
 * Starts FirstActivity as the launcher does, follows each activity it starts to the screen where
 * the app rests, prints each screen and writes a PNG of each window shown to target/screens/.
 * Linux has su on the PATH, so the app rests on FirstActivity's root warning; -Dunrooted runs it as
 * a phone without root. With -Dreturning=true the stored state is that of a user who agreed to the
 * privacy policy on this version (readPrivacy "1", same version name), so the app goes on to
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private final File dir = new File("target/screens");
    private int shots;
    private int dialogsSeen;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        try {
            // BankApplication.onCreate has run: point its settings at the stand-in server.
            server.pointAppHere();
            System.out.println("stand-in server: " + server.baseUrl());
            if (Boolean.getBoolean("returning")) {
                String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                PrefsManager.getInstance().putString(app, YnetSettings.versionKey, version);
                PrefsManager.getInstance().putString(app, "readPrivacy", "1");
                System.out.println("stored: readPrivacy=1, version " + version);
            }
            dir.mkdirs();
            for (File old : dir.listFiles()) {
                old.delete();
            }
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity last = null;
            for (int step = 0; next != null && step < 10; step++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                idle();
                System.out.println("screen: " + cls.getName() + (activity.isFinishing() ? " (finishes)" : ""));
                printPages(activity.getWindow().getDecorView());
                shoot(activity.getWindow().getDecorView(), cls.getSimpleName(), false);
                shootDialogs(cls.getSimpleName());
                next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    System.out.println("  starts outside the app: " + next);
                    next = null;
                }
                last = activity;
            }
            System.out.println("rests at: " + (last == null ? "-" : last.getClass().getName()));
            System.out.println(shots + " PNGs in " + dir.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page each WebView of the screen loaded (Robolectric records it, it draws no page). */
    private static void printPages(View view) {
        if (view instanceof WebView) {
            System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Every dialog shown since the last call, with the dialog's window behind a dimmed backdrop. */
    private void shootDialogs(String owner) throws Exception {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            Dialog d = shown.get(dialogsSeen);
            String name = owner + "-" + d.getClass().getSimpleName();
            System.out.println("  dialog: " + d.getClass().getName() + (d.isShowing() ? "" : " (closed)"));
            shoot(d.getWindow().getDecorView(), name, true);
        }
    }

    private void shoot(View decor, String name, boolean dialog) throws Exception {
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            System.out.println("  (window " + name + " has no size)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(dialog ? Color.GRAY : Color.WHITE);
        decor.draw(canvas);
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + file.getPath());
    }
}
