/*
 * Dialog that lists installed map apps and opens the chosen one at a fixed point. The constructor
 * stores the point and name, loads up to five apps from InstalledApps, then builds one of two
 * layouts. With no apps it shows a notice with a single confirm button; otherwise it shows a grid
 * of icon-labelled entries, three per row, each tagged with its package name. A tap goes to a
 * shared listener that launches Baidu Map with the coordinates as given, or Amap with them
 * converted by bd09ToGcj02, and then dismisses. show() widens the window to 85% of the screen, and
 * the setContentView overrides keep the built content fixed.
 */
package com.sz.yuanqu.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.bean.AppInfo;
import com.sz.yuanqu.health.util.CoordinateConverter;
import com.sz.yuanqu.health.util.InstalledApps;

import java.util.LinkedList;
import java.util.List;

/**
 * @description 多地图
 */
public class MapChooserDialog extends Dialog {

    // 标题控件
    private TextView titleView;
    // 地图列表
    private LinearLayout appContainer;
    // 应用列表
    private List<AppInfo> appList;
    // 标题
    private String titleText = "选择您需要打开的地图应用";
    /**
     * Shown instead of titleText when no map app is found.
     */
    private String defaultTitleText = "您的手机中还没有安装地图导航工具!";
    private String positiveLabel = "确定";
    private String negativeLabel = "取消";
    // 确定
    private TextView positiveButton;
    // 取消
    private TextView negativeButton;
    private Context context;
    /**
     * Passed to the Baidu intent unchanged and to Amap only after conversion.
     */
    private double latitude = 0, longitude = 0;
    private String poiName;
    /**
     * Static, so it is shared by every instance and holds the last converted Amap point; it is
     * overwritten on each Amap tap.
     */
    private static double[] lastCoordinates = null;

    /**
     * One listener for all app entries; the package-name tag set in buildView picks the target. A
     * tag matching neither case launches nothing, but the dialog still dismisses.
     */
    private View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pkgName = (String) v.getTag();
            //百度地图APP  com.baidu.BaiduMap
            //高德APP com.autonavi.minimap
            switch (pkgName) {
                case "com.baidu.BaiduMap":
                    openBaiduMap(latitude,longitude,poiName);
                    break;
                case "com.autonavi.minimap":
                    //高德地图使用gcj02坐标系统,
                    lastCoordinates = CoordinateConverter.bd09ToGcj02(latitude,longitude);
                    Log.i("TAG123", "which == 1: " + lastCoordinates[0] + ":" + lastCoordinates[1]);
                    openAmap(lastCoordinates[0],lastCoordinates[1],poiName);
                    break;
            }
            dismiss();
        }
    };

    private void openBaiduMap(double latitude,double longitude,String poiName) {
        if (InstalledApps.isBaiduMapInstalled()) {
            try {
                String url="baidumap://map/marker?location="+latitude + ","+longitude + "&title="+poiName + "&traffic=on";
                Intent intent =new Intent();
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context,"该手机未安装百度地图应用程序！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the Baidu path, this intent uses ACTION_VIEW and is pinned to the Amap package, with
     * lat and lon placed in the viewMap URI.
     */
    private void openAmap(double latitude,double longitude,String poiname) {
        if (InstalledApps.isAutonaviInstalled()) {
            try {
                String url="androidamap://viewMap?sourceApplication=TestMapDemo&poiname="+poiname+"&lat="+latitude+"&lon="+longitude+"&dev=0";
                Intent amap =new Intent(Intent.ACTION_VIEW);
                amap.setPackage("com.autonavi.minimap");
                amap.setData(Uri.parse(url));
                context.startActivity(amap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context,"该手机未安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }


    public MapChooserDialog(Context context, double latitude, double longitude,String poiName) {
        super(context);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiName = poiName;
        // Order matters: buildView reads appList, so the apps must be loaded first.
        loadInstalledApps();
        buildView();
    }

    private void buildView() {
        View rootView = null;
        // A null list and an empty list both take the no-app layout.
        if (appList == null || appList.size() == 0) {
            rootView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_native_default, null);
            titleView = rootView.findViewById(R.id.default_title);
            positiveButton = rootView.findViewById(R.id.positiveButton);
            negativeButton = rootView.findViewById(R.id.negativeButton);
            // 隐藏取消按钮
            negativeButton.setVisibility(View.GONE);
            if (titleView != null) {
                titleView.setText(defaultTitleText);
            }

            if (positiveButton != null) {
                positiveButton.setText(positiveLabel);
            }

            if (negativeButton != null) {
                negativeButton.setText(negativeLabel);
            }

            if (positiveButton != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            if (negativeButton != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

        } else {
            rootView = LayoutInflater.from(getContext()).inflate(
                    R.layout.native_map_dialog, null);
            titleView = rootView.findViewById(R.id.msg_title);

            negativeButton = rootView.findViewById(R.id.negativeButton);

            if (titleView != null) {
                titleView.setText(titleText);
            }

            if (negativeButton != null) {
                negativeButton.setText(negativeLabel);
            }
            if (negativeButton != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            // Entries are buffered in tvs and flushed into a new centred horizontal row whenever
            // three have gathered or the last app is reached. For example, five apps give a row of
            // 3 and then a row of 2.
            List<TextView> tvs = new LinkedList<TextView>();
            appContainer = rootView.findViewById(R.id.lay_apps);
            appContainer.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < appList.size(); i++) {
                AppInfo app = appList.get(i);
                LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins and the icon bounds below are raw pixels, not dp. setBounds(1, 1,
                // 50, 50) gives a 49×49-pixel icon.
                tvlp.setMargins(15, 0, 15, 0);
                tvlp.gravity = Gravity.CENTER;
                TextView tv = new TextView(context);

                Drawable drawable = app.getIcon();
                drawable.setBounds(1, 1, 50, 50);
                tv.setCompoundDrawables(null, drawable, null,
                        null);

                tv.setText(app.getAppName());
                tv.setTextAppearance(context, R.style.text_small_dark);
                tv.setLayoutParams(tvlp);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                // This package-name tag is the value appClickListener switches on.
                tv.setTag(app.getAppPackageName());
                tv.setOnClickListener(appClickListener);
                tvs.add(tv);
                if (tvs.size() == 3 || (i == appList.size() - 1)) {
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(0, 30, 0, 0);
                    llp.gravity = Gravity.CENTER;
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setLayoutParams(llp);

                    for (TextView tView : tvs) {
                        layout.addView(tView);
                    }
                    appContainer.addView(layout);
                    tvs.clear();
                }
            }

        }
        // Calls the superclass directly, because this class's own setContentView overrides discard
        // their argument.
        super.setContentView(rootView);
    }

    private void loadInstalledApps() {
        appList = InstalledApps.getInstalledMapApps(context);
        // 限制只能显示五个
        if (appList != null && appList.size() > 5) {
            // subList keeps the first five in the order InstalledApps returned them; for example,
            // seven apps keep indices 0 to 4.
            appList = appList.subList(0, 5);
        }
    }

    @Override
    public void show() {
        // The width is applied after super.show(). For example, a display 1080 pixels wide gives a
        // dialog width of (int)(1080 × 0.85) = 918.
        super.show();
        // 修改宽度
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(d);
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    // 内容只在 buildView 中设置，外部调用被忽略
    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void setContentView(View view) {

    }

}
