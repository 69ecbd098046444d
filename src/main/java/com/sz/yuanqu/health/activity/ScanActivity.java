/*
 * Shows a ZBarView from the layout, registers the activity as its delegate, and calls into that
 * view from the start, stop, destroy and activity-result callbacks. Given a result string, it logs
 * it and passes it as a quoted argument to curView.scanCodeResult in the shared MainActivity web
 * view. It then returns the string under the "scanResult" extra with RESULT_OK and closes, while a
 * boolean callback adds or removes a low-light hint in the scan box tip.
 */
package com.sz.yuanqu.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.sz.yuanqu.health.R;

public class ScanActivity extends AppCompatActivity implements QRCodeView.a_2 {

    private static final String TAG = ScanActivity.class.getSimpleName();
    private ZBarView scanView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scanView = findViewById(R.id.zbarview);
        scanView.setDelegate(this);
    }

    public void onClick(View v){
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanView.i();
    }

    @Override
    protected void onStop() {
        scanView.e();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.j();
        super.onDestroy();
    }

    @Override
    public void a(String result) {
        Log.i(TAG, "result:" + result);
        MainActivity.mainWebView.loadUrl("javascript:curView.scanCodeResult(" + toJsStringLiteral(String.valueOf(result)) + ")");
        setResult(RESULT_OK, new Intent().putExtra("scanResult", result));
        finish();
    }

    /**
     * Wraps the value in single quotes and keeps only ASCII letters and digits unchanged; every
     * other UTF-16 unit becomes a backslash-u escape of four hex digits, so quotes, backslashes
     * and line breaks cannot end the literal. Example: a space is hex 20, padded to 0020. A char
     * never needs more than four digits, so the padding loop only adds zeros.
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    public void a(boolean isDark) {
        String tipText = scanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                scanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void f_() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanView.b();
    }
}
