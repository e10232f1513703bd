/*
 * Reads screen metrics, converts dp to pixels and reports build and device identifiers through the
 * application instance, so these calls need no Context.
 */
package com.evrinix.familydoctor.utils;

import android.os.Build;
import android.provider.Settings;

import com.evrinix.familydoctor.FamilyDoctorApplication;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

    public static int getScreenWidth() {
        return FamilyDoctorApplication.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHight() {
        return FamilyDoctorApplication.getApp().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5 pixels, which
        // becomes 5 rather than 4.
        return (int) (dp * FamilyDoctorApplication.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(FamilyDoctorApplication.getApp().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes an empty string, so callers can concatenate without a null
        // check.
        return id == null ? "" : id;
    }

    public static String getVersionRELEASE() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
