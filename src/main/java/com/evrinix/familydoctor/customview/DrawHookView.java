/*
 * animationStart runs an 800 ms animation from 0 to 1, stores each value in progress and redraws.
 * onDraw turns progress into a growing circle followed by a two-stroke check mark. animationClear
 * stops the animation and blanks the view.
 */
package com.evrinix.familydoctor.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对号动画：先画圆，再画对号
 */
public class DrawHookView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float progress;

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4CAF50);
    }

    public void animationStart() {
        // Cancels any running animation first, so repeated starts do not compete to set progress.
        animationClear();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void animationClear() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius leaves one stroke width of margin so the stroke stays inside the view.
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        // The arc below starts at -90 degrees, the top; progress 0.3 sweeps 0.3 / 0.6 of the
        // circle, which is 180 degrees.
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // 前 60% 画圆
        canvas.drawArc(oval, -90, 360 * Math.min(1f, progress / 0.6f), false, paint);
        if (progress <= 0.6f) {
            return;
        }
        // 后 40% 画对号，两笔各占一半
        float t = (progress - 0.6f) / 0.4f;
        float x1 = cx - r * 0.5f, y1 = cy, x2 = cx - r * 0.1f, y2 = cy + r * 0.4f, x3 = cx + r * 0.5f, y3 = cy - r * 0.3f;
        // Progress 0.8 gives t = 0.5: the first stroke is complete and the second has not yet
        // begun.
        float t1 = Math.min(1f, t * 2);
        canvas.drawLine(x1, y1, x1 + (x2 - x1) * t1, y1 + (y2 - y1) * t1, paint);
        if (t > 0.5f) {
            float t2 = (t - 0.5f) * 2;
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * t2, y2 + (y3 - y2) * t2, paint);
        }
    }
}
