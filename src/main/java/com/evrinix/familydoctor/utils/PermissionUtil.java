/*
 * Small helpers for runtime permissions on top of the support library's ContextCompat and
 * ActivityCompat. A caller checks with hasSelfPermission, asks with requestPermissions, then feeds
 * the grant results of the answer to verifyPermissions and can call showPermissionDialog when they
 * fail.
 */
package com.evrinix.familydoctor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtil {

    /**
     * 所有权限都已授予
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty or null result array counts as not granted, so a request that returns no
        // results is treated as refused.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first permission not granted; an empty array passes and gives true.
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 提示权限被拒绝
     */
    public static void showPermissionDialog(Activity activity) {
        // No dialog is built for a missing or finishing activity, because a dialog needs a live
        // window to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限被拒绝")
                .setMessage("所需权限已被拒绝，请在系统设置中为本应用开启相应权限后重试。")
                .setPositiveButton("确定", null)
                .show();
    }
}
