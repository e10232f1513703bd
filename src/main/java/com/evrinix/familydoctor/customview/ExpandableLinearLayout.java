/*
 * A LinearLayout that switches its text children between a clipped and a full form as a group. An
 * optional label is left out of the switch and shows the action that is currently available.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字区域：收起时其中的文字最多显示 COLLAPSED_LINES 行，toggle 切换，并更新“查看详情/收起”标签
 */
public class ExpandableLinearLayout extends LinearLayout {
    private static final int COLLAPSED_LINES = 2;

    private TextView mOpenText;
    private boolean collapsed = true;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmOpenText(TextView openText) {
        mOpenText = openText;
    }

    /** true：收起（换新内容前调用） */
    public void setFlag(boolean flag) {
        collapsed = flag;
        apply();
    }

    public void toggle() {
        collapsed = !collapsed;
        apply();
    }

    private void apply() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only direct children are changed, and the label is skipped so it keeps its own line
            // settings.
            if (child instanceof TextView && child != mOpenText) {
                TextView tv = (TextView) child;
                tv.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
                tv.setEllipsize(collapsed ? TextUtils.TruncateAt.END : null);
            }
        }
        // Without a label the text still toggles; only the caption update is skipped.
        if (mOpenText != null) {
            mOpenText.setText(collapsed ? "查看详情" : "收起");
        }
    }
}
