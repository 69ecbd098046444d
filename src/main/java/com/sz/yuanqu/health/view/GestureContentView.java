/*
 * Hosts one GestureDrawline child, sizes it to fill this view and gives it the nine point centers.
 * When a pattern finishes, the wrapper posts it to the handler in verify mode if a handler exists,
 * then passes it on to the caller's listener.
 */
package com.sz.yuanqu.health.view;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * 手势密码区域：在自身中部排列 3×3 的点并放入绘制层。
 * 验证模式下把画出的图案以 what = 0、obj = 图案发给 handler。
 */
public class GestureContentView extends ViewGroup {

    private final GestureDrawline drawline;
    private final boolean verify;
    private final Handler handler;

    /**
     * @param passWord 已设置的密码；图案的比对由调用方完成，这里不使用
     */
    public GestureContentView(Context context, boolean verify, String passWord,
                              GestureDrawline.PatternListener listener) {
        // Delegates with a null handler, so even in verify mode no message is sent and only the
        // listener gets the pattern.
        this(context, verify, (Handler) null, listener);
    }

    public GestureContentView(Context context, boolean verify, Handler handler,
                              final GestureDrawline.PatternListener listener) {
        super(context);
        this.verify = verify;
        this.handler = handler;
        drawline = new GestureDrawline(context, new GestureDrawline.PatternListener() {
            @Override
            public void onPatternComplete(String pattern) {
                if (GestureContentView.this.verify && GestureContentView.this.handler != null) {
                    GestureContentView.this.handler.obtainMessage(0, pattern).sendToTarget();
                }
                // The caller's listener is called in both modes, so it must not be null.
                listener.onPatternComplete(pattern);
            }
        });
        addView(drawline);
    }

    /** 放入父布局 */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** delayMillis 毫秒后清除绘制的图案，0 为立即清除 */
    public void clearPattern(long delayMillis) {
        drawline.clearDrawlineState(delayMillis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED height, as inside a scrolling parent, makes the view square using the
        // width.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The child is forced to exactly this size, so its touch coordinates match the centers
        // computed in onLayout.
        drawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** 九个点排成居中的正方形，每格边长为较短边的三分之一 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        drawline.layout(0, 0, width, height);
        int size = Math.min(width, height);
        float cell = size / 3f;
        float[] xs = new float[9], ys = new float[9];
        for (int i = 0; i < 9; i++) {
            // Example: width 900 and height 1200 give size 900, cell 300 and a vertical offset of
            // 150, so point i=4 sits at (450, 600), the exact middle.
            xs[i] = (width - size) / 2f + cell * (i % 3 + 0.5f);
            ys[i] = (height - size) / 2f + cell * (i / 3 + 0.5f);
        }
        // The touch radius is 30% of a cell, 90 px in that example, so neighbouring circles never
        // overlap.
        drawline.setPoints(xs, ys, cell * 0.3f);
    }
}
