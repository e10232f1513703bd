/*
 * Callback that BaseActivity passes permission results to, with the request code and a granted
 * flag.
 */
package com.evrinix.familydoctor;

public interface PermissionImpl {
    void permissionCallBack(int requestCode, boolean isGranted);
}
