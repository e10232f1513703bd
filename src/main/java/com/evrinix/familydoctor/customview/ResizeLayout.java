/*
 * A plain RelativeLayout subclass that adds no behaviour of its own.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 完善资料页的根布局（软键盘弹出时随窗口改变大小）
 */
public class ResizeLayout extends RelativeLayout {

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
