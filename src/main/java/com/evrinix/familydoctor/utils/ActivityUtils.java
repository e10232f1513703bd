/*
 * Null-safe checks for whether an activity, or a fragment inside it, is finishing or gone.
 */
package com.evrinix.familydoctor.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class ActivityUtils {
    public static boolean isActivityDestory(Activity act) {
        return act == null || act.isFinishing();
    }

    public static boolean isFragmentDestory(Activity act, Fragment fragment) {
        // Only act is null-checked; fragment must not be null.
        return isActivityDestory(act) || fragment.isDetached();
    }

}
