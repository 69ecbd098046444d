/*
 * Touch handling collects point indexes into the ordered chosen list. onDraw redraws the circles,
 * filled dots and connecting path from that list, and a lift or cancel turns the list into a digit
 * string for the listener. The geometry arrives from the parent through setPoints, and until then
 * every center and the radius are 0. clearDrawlineState either clears at once or locks input and
 * shows the error color until the posted clear runs.
 */
package com.sz.yuanqu.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势的绘制层：画出九个点和连线，手指抬起时把依次经过的点的编号（1-9）交给监听
 */
public class GestureDrawline extends View {

    public interface PatternListener {
        void onPatternComplete(String pattern);
    }

    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    /**
     * Indexes 0-8 in the order they were touched; each appears at most once because choosePointAt
     * checks contains before adding.
     */
    private final List<Integer> chosen = new ArrayList<Integer>();
    private float fingerX, fingerY;
    private boolean drawing;
    // 等待延时清除期间（错误提示）不接受绘制
    private boolean locked;
    private final PatternListener listener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            chosen.clear();
            locked = false;
            invalidate();
        }
    };

    public GestureDrawline(Context context, PatternListener listener) {
        super(context);
        this.listener = listener;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.parseColor("#F5F5F5"));
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
    }

    /** 九个点的圆心与半径，由 GestureContentView 布局时给出 */
    void setPoints(float[] xs, float[] ys, float r) {
        System.arraycopy(xs, 0, centerX, 0, 9);
        System.arraycopy(ys, 0, centerY, 0, 9);
        radius = r;
        invalidate();
    }

    /** delayMillis 后清除已画的图案；期间保留连线并显示为错误颜色 */
    void clearDrawlineState(long delayMillis) {
        // Removing any pending clear first means a new call restarts the delay instead of queuing
        // two clears.
        removeCallbacks(clearTask);
        if (delayMillis <= 0) {
            // Runs synchronously on the caller's thread, so a zero delay also unlocks input
            // immediately.
            clearTask.run();
        } else {
            locked = true;
            invalidate();
            postDelayed(clearTask, delayMillis);
        }
    }

    private void choosePointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i], dy = y - centerY[i];
            // Only the current sample position is tested, so a point is chosen only when a touch
            // sample lands inside its circle.
            if (!chosen.contains(i) && dx * dx + dy * dy <= radius * radius) {
                chosen.add(i);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming events while locked keeps the wrong pattern on screen until clearTask runs.
        if (locked) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards any earlier pattern, so each stroke is judged on its own.
                chosen.clear();
                drawing = true;
                choosePointAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    choosePointAt(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    // A stroke that touched no point reports nothing.
                    if (!chosen.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (int i : chosen) {
                            // Indexes shift to digits 1-9: top-left, center and bottom-right (0,
                            // 4, 8) report "159".
                            sb.append(i + 1);
                        }
                        listener.onPatternComplete(sb.toString());
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Red while waiting for a delayed clear, blue otherwise; the dots and the line share the
        // color.
        int color = Color.parseColor(locked ? "#E53935" : "#4FC3F7");
        dotPaint.setColor(color);
        linePaint.setColor(color);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
            if (chosen.contains(i)) {
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, dotPaint);
            }
        }
        if (chosen.isEmpty()) {
            return;
        }
        path.reset();
        for (int n = 0; n < chosen.size(); n++) {
            int i = chosen.get(n);
            if (n == 0) {
                path.moveTo(centerX[i], centerY[i]);
            } else {
                path.lineTo(centerX[i], centerY[i]);
            }
        }
        // While the finger is down, the path runs on from the last chosen point to the finger's
        // position.
        if (drawing) {
            path.lineTo(fingerX, fingerY);
        }
        canvas.drawPath(path, linePaint);
    }
}
