/*
 * A RelativeLayout whose touch interception can be forced on through a public field.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * canClick 为 false 时子View收不到触摸事件
 */
public class CustomRelativeLayout extends RelativeLayout {
    public boolean canClick = true;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the gesture for this layout itself; with canClick true, the usual
        // decision stands.
        return !canClick || super.onInterceptTouchEvent(ev);
    }
}
