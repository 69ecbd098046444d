/*
 * Tests MapChooserDialog against the map apps that the shadow package manager reports. With none
 * installed, the dialog shows a notice with one closing button. With two installed, it shows one
 * row of labelled icons. Tapping Amap stores the converted coordinates in the static
 * lastCoordinates, shows a toast and closes the dialog.
 */
package com.sz.yuanqu.health.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sz.yuanqu.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MapChooserDialog with InstalledApps finding the map apps and CoordinateConverter for Amap. */
@RunWith(RobolectricTestRunner.class)
public class MapChooserDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers a package under the given name, with label as its nonLocalizedLabel, so the dialog
     * finds it installed and shows that label.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void withoutAMapAppItSaysSoAndItsOnlyButtonCloses() {
        // No package is installed in this test, so the empty notice is expected.
        MapChooserDialog dialog = new MapChooserDialog(activity, 31.3, 120.6, "园区医院");
        dialog.show();
        assertEquals("您的手机中还没有安装地图导航工具!", text(dialog.findViewById(R.id.default_title)));
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installedMapsShowAsIconsAndAmapGetsGcj02() {
        install("com.baidu.BaiduMap", "百度地图");
        install("com.autonavi.minimap", "高德地图");
        MapChooserDialog dialog = new MapChooserDialog(activity, 39.915, 116.404, "天安门");
        dialog.show();
        assertEquals("选择您需要打开的地图应用", text(dialog.findViewById(R.id.msg_title)));
        LinearLayout apps = dialog.findViewById(R.id.lay_apps);
        // Both apps fit in one row, and Amap comes first although it was installed second.
        assertEquals(1, apps.getChildCount());
        LinearLayout row = (LinearLayout) apps.getChildAt(0);
        assertEquals(2, row.getChildCount());
        TextView amap = (TextView) row.getChildAt(0);
        assertEquals("高德地图", text(amap));
        assertNotNull(amap.getCompoundDrawables()[1]);
        assertEquals("百度地图", text(row.getChildAt(1)));

        amap.performClick();
        // The stored pair is what the dialog computed from 39.915, 116.404: each value lowered by
        // about 0.0064 degrees, to 39.9087 and 116.3976, checked to 1e-9.
        double[] gcj02 = ReflectionHelpers.getStaticField(MapChooserDialog.class, "lastCoordinates");
        assertEquals(39.90865673957631, gcj02[0], 1e-9);
        assertEquals(116.39762729119315, gcj02[1], 1e-9);
        // the app's data folder is not on this machine, so the launch is refused with a hint
        assertEquals("该手机未安装高德地图", ShadowToast.getTextOfLatestToast());
        // The dialog closes even though the launch was refused.
        assertFalse(dialog.isShowing());
    }
}
