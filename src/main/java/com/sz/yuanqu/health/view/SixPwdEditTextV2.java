/*
 * Draws a password field as six equal boxes across its width on a white background, with a dot in
 * each box up to the typed length. onDraw never calls the base class's onDraw, so none of the base
 * class's own drawing appears.
 */
package com.sz.yuanqu.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.misarel.safekb.api.PwdEditText;

/**
 * 六位密码输入框：画六个方格，每输入一位在方格中画一个圆点
 */
public class SixPwdEditTextV2 extends PwdEditText {

    private static final int BOXES = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SixPwdEditTextV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(0xff999999);
        dotPaint.setColor(0xff333333);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / BOXES;
        float h = getHeight();
        // Insetting each box by half the stroke width keeps its whole outline inside its slot and
        // inside the view.
        float half = boxPaint.getStrokeWidth() / 2;
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < BOXES; i++) {
            canvas.drawRect(i * w + half, half, (i + 1) * w - half, h - half, boxPaint);
            // Dots follow the typed length, not the characters themselves. Text longer than six
            // characters still shows only six dots.
            if (i < getText().length()) {
                canvas.drawCircle(i * w + w / 2, h / 2, Math.min(w, h) / 8, dotPaint);
            }
        }
    }
}
