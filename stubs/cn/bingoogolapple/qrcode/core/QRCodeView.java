package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for BGA QRCode's scanner view (not served; a camera scanner is not rebuilt here). It
 * opens no camera preview and decodes nothing, so it hands the delegate no result and no
 * brightness of its own: i() shows the scan box, or reports the camera error to the delegate when
 * the device has no camera; b() shows the box; e() stops; j() lets the delegate go.
 */
public abstract class QRCodeView extends FrameLayout {

    /** The scanner's delegate: a(result), a(isDark) for the ambient light, f_() on a camera error. */
    public interface a_2 {
        void a(String result);

        void a(boolean isDark);

        void f_();
    }

    private final ScanBoxView scanBoxView;
    private a_2 delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(a_2 delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Starts scanning and shows the scan box. */
    public void i() {
        if (Camera.getNumberOfCameras() == 0) {
            if (delegate != null) {
                delegate.f_();
            }
            return;
        }
        b();
    }

    /** Shows the scan box. */
    public void b() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    /** Stops scanning and hides the scan box. */
    public void e() {
        scanBoxView.setVisibility(View.GONE);
    }

    /** Stops and lets the delegate go. */
    public void j() {
        e();
        delegate = null;
    }
}
