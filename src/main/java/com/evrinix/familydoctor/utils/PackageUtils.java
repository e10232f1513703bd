/*
 * Reads this app's own package data through the PackageManager. It reads version code and name
 * from the PackageInfo, and reads string values from the manifest's application meta-data. Lookup
 * failures never reach the caller: they become 0 or "". The no-argument methods take their Context
 * from FamilyDoctorApplication.getApp(), so they need that application object to be set first.
 */
package com.evrinix.familydoctor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evrinix.familydoctor.FamilyDoctorApplication;

/**
 * 应用版本与清单 meta-data 信息
 */
public class PackageUtils {

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 is returned only when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // A package without a versionName also yields "", so callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getUmengChannel() {
        return getUmengChannel(FamilyDoctorApplication.getApp());
    }

    public static String getUmengChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getUMengAppKey(Context context) {
        return getMetaData(context, "UMENG_APPKEY");
    }

    public static String getTestCode(Context context) {
        return getMetaData(context, "TEST_CODE");
    }

    /**
     * Looking up its own package name normally succeeds; the catch only turns the checked
     * exception into null.
     */
    private static PackageInfo getPackageInfo() {
        Context context = FamilyDoctorApplication.getApp();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Values come back through String.valueOf, so a numeric meta-data value becomes its decimal
     * text. A missing meta-data bundle, a missing key and a failed lookup all give "".
     */
    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
