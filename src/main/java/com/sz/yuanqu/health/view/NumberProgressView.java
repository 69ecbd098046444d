/*
 * Draws a horizontal bar split by a percentage label: a filled line up to the progress point, then
 * the label after a gap, then an unfilled line from one gap past the label to the right edge.
 * setProgress clamps the value and asks for a redraw. onDraw reserves room for the label and both
 * gaps, so at 100% the label ends one gap short of the right edge and the unfilled line has no
 * length.
 */
package com.sz.yuanqu.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的进度条
 */
public class NumberProgressView extends View {

    private int progress;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStrokeWidth(3 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.parseColor("#3F8EF3"));
    }

    /** 进度 0-100 */
    public void setProgress(int progress) {
        // Values outside 0-100 are clamped, so 150 draws as 100 and -5 draws as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = textWidth / 4;
        float y = getHeight() / 2f;
        // With width 300 and a label 40 wide, the gap is 10 and the bar span is 260. At 50% the
        // filled line ends at 130, the label spans 140-180, and the unfilled line runs from 190 to
        // 300.
        float reachedEnd = (getWidth() - textWidth - 2 * gap) * progress / 100f;
        barPaint.setColor(Color.parseColor("#3F8EF3"));
        canvas.drawLine(0, y, reachedEnd, y, barPaint);
        // Shifting the baseline by half of descent plus ascent centres the label's glyphs
        // vertically on the bar's line.
        canvas.drawText(text, reachedEnd + gap, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        barPaint.setColor(Color.parseColor("#D8D8D8"));
        canvas.drawLine(reachedEnd + textWidth + 2 * gap, y, getWidth(), y, barPaint);
    }
}
