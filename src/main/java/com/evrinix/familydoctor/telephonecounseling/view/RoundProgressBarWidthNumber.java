/*
 * Draws a ProgressBar as a ring whose arc grows clockwise from the top, with the whole-number
 * percentage centered inside. Size, ring width and text size scale with screen density, and the
 * constructor fixes max at 100.
 */
package com.evrinix.familydoctor.telephonecounseling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆环进度条，中间显示百分比
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ringWidth;

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringWidth = 4 * density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size, widthMeasureSpec), height = resolveSize(size, heightMeasureSpec);
        // Both sides use the smaller resolved size, so the view is always square; onDraw relies on
        // this when it uses the width as the diameter.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // For a 60dp view at density 2, c is 60 and r is 52, which keeps the 8px stroke inside the
        // bounds.
        float c = getWidth() / 2f, r = c - ringWidth;
        oval.set(c - r, c - r, c + r, c + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(c, c, r, paint);
        paint.setColor(0xFF2C9FF0);
        // A start angle of -90 degrees is the top; progress 25 of max 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        // Integer percent, so 33 of 100 prints 33%; the y offset moves the baseline so the text's
        // vertical middle sits on the center.
        canvas.drawText(getProgress() * 100 / getMax() + "%", c, c - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
