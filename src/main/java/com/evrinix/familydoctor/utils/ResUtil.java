/*
 * Reads strings and colors through the application's Resources, so no Activity or theme is
 * involved.
 */
package com.evrinix.familydoctor.utils;

import com.evrinix.familydoctor.FamilyDoctorApplication;

/**
 * 读取应用资源
 */
public class ResUtil {

    public static String getString(int resId) {
        return FamilyDoctorApplication.getApp().getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return FamilyDoctorApplication.getApp().getResources().getColor(resId);
    }
}
