/*
 * A TextView whose setMText simply passes the string to setText and adds no other behaviour.
 */
package com.evrinix.familydoctor.account.records.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示病情描述的文字
 */
public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(String text) {
        setText(text);
    }
}
