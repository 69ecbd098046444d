/*
 * Draws a small three-by-three grid of dots, filling each dot whose digit appears in the path
 * string and outlining the rest. setPath stores the string and asks for a redraw, and onDraw reads
 * it on every pass.
 */
package com.sz.yuanqu.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势图案的小指示器：九个点中点亮图案经过的点
 */
public class LockIndicator extends View {

    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    /** path 为点的编号（1-9）序列 */
    public void setPath(String path) {
        // Null becomes an empty string so that onDraw's indexOf calls always have a string to
        // search. Only which digits occur matters; their order and any repeats do not.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // Dot i (0-8) lights when digit i+1 occurs in the path, so "159" lights indices 0, 4
            // and 8, the top-left to bottom-right diagonal.
            boolean lit = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(lit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(lit ? Color.parseColor("#4FC3F7") : Color.parseColor("#F5F5F5"));
            // Dots sit row by row in a square whose side is the view's smaller side. Index 5 is at
            // column 2, row 1, centred at (2.5·cell, 1.5·cell), with a radius of a quarter cell.
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell / 4, paint);
        }
    }
}
