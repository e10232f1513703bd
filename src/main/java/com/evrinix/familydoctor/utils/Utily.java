/*
 * Opens activities: it puts String params and an optional Bundle into an Intent for the target
 * class. go2ActivityWithAnim then sets the slide transition for that start.
 */
package com.evrinix.familydoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinix.familydoctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面跳转
 */
public class Utily {

    /**
     * 打开 cls, params 的每一项作为 String extra, extras 另外附上
     */
    public static void go2Activity(Context context, Class<?> cls, HashMap<String, String> params, Bundle extras) {
        // Params are added first and extras after, so a key present in both ends with the Bundle's
        // value.
        Intent intent = new Intent(context, cls);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void go2ActivityWithAnim(Activity activity, Class<?> cls, HashMap<String, String> params, Bundle extras) {
        go2Activity(activity, cls, params, extras);
        // Must come right after startActivity to apply to that transition: the new screen slides
        // in from the right while the old one moves partly out to the left.
        activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
    }
}
