/*
 * Subclass of WheelView that adds no behaviour; each constructor passes its arguments unchanged to
 * the matching WheelView constructor, so it works from code or from XML inflation.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVewSub extends WheelView {

    public WheelVewSub(Context context) {
        super(context);
    }

    public WheelVewSub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelVewSub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
