/*
 * A LinearLayout with a switch that decides whether it takes touch streams away from its children.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * canClick 为 false 时子View收不到触摸事件
 */
public class IndexLinearLayout extends LinearLayout {
    private boolean canClick = true;

    public IndexLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture for this layout; otherwise the normal LinearLayout
        // rule applies.
        return !canClick || super.onInterceptTouchEvent(ev);
    }
}
