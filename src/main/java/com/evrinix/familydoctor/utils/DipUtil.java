/*
 * Converts dp to pixels by delegating to DisplayUtils, rounding to nearest.
 */
package com.evrinix.familydoctor.utils;

import android.content.Context;

public class DipUtil {

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dipTopx(dp, context);
    }
}
