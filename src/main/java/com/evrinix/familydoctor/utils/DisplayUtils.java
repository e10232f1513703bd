/*
 * Converts dp to pixels, and hides the keyboard when a touch begins outside a given view.
 */
package com.evrinix.familydoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class DisplayUtils {

    public static int dipTopx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 点击 view 以外的区域时收起键盘
     */
    public static void hideInputWhenTouchOtherView(Activity activity, MotionEvent ev, View view) {
        // Only the start of a gesture is checked, so moves and lifts of the same touch do not
        // trigger repeated hides.
        if (ev.getAction() != MotionEvent.ACTION_DOWN || view == null) {
            return;
        }
        int[] location = new int[2];
        // The view's location on screen is compared with raw touch coordinates, so window offsets
        // do not matter.
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Touches exactly on an edge count as inside.
        if (x < location[0] || x > location[0] + view.getWidth()
                || y < location[1] || y > location[1] + view.getHeight()) {
            CommonUtils.hideKeyboard(activity);
        }
    }
}
