/*
 * A RelativeLayout that restyles the header title, right button and back image by finding them by
 * id among its own children. It inflates nothing itself, so the layout that declares it must
 * supply all three views.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.R;

/**
 * 公共头部：左边返回按钮 headbar_left_btn，标题 headbar_title，右边按钮 headbar_right_btn
 */
public class HeadBar extends RelativeLayout {

    public HeadBar(Context context) {
        super(context);
    }

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** @param color 已解析的颜色值 */
    public void setHeaderBackgroundColor(int color) {
        // Unlike setTitleTextColor, this method and setOtherBtnTextColor take a ready color value,
        // not a resource id.
        setBackgroundColor(color);
    }

    /** @param colorRes 颜色资源id */
    public void setTitleTextColor(int colorRes) {
        ((TextView) findViewById(R.id.headbar_title)).setTextColor(getResources().getColor(colorRes));
    }

    /** @param color 已解析的颜色值 */
    public void setOtherBtnTextColor(int color) {
        ((Button) findViewById(R.id.headbar_right_btn)).setTextColor(color);
    }

    /**
     * Takes a drawable resource id, not a Drawable object.
     */
    public void setBackBtnRes(int drawable) {
        ((ImageView) findViewById(R.id.headbar_left_btn)).setImageResource(drawable);
    }
}
