/*
 * Requests single Android runtime permissions for a BaseActivity and reports the outcome through a
 * PermissionCallback. On API 23 and above, a permission not yet granted leads to registering the
 * callback on the activity under a request code and then asking the system. A permission already
 * granted calls onGranted at once. Below API 23 permissions are granted at install time, so
 * onGranted runs directly.
 */
package com.zallarix.sdk.contact.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;

public class PermissionHelper
{
    // 权限请求
    private static void requestPermission(BaseActivity activity, int requestCode, String permission, PermissionCallback callback)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(activity.getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED)
            {
                // The callback is registered before the request so that the activity can route the
                // result for this request code to it.
                activity.registerPermissionCallback(requestCode, callback);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
            else
            {
                callback.onGranted();
            }
        }
        else
        {
            try
            {
                // Only this branch catches exceptions thrown by onGranted; on API 23 and above
                // they reach the caller.
                callback.onGranted();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    // 通讯录权限
    public static void requestContactsPermission(BaseActivity activity, PermissionCallback callback)
    {
        // Each public method fixes the permission and request code. The result for that code goes
        // to whichever callback is registered on the activity under it.
        requestPermission(activity, 105, Manifest.permission.READ_CONTACTS,  callback);
    }

    // 相机
    public static void requestCameraPermission(BaseActivity activity, PermissionCallback callback)
    {
        requestPermission(activity, 102, Manifest.permission.CAMERA,  callback);
    }

    // 拨打电话
    public static void requestCallPhonePermission(BaseActivity activity, PermissionCallback callback)
    {
        requestPermission(activity, 106, Manifest.permission.CALL_PHONE,  callback);

    }

    // 存储
    public static void requestStoragePermission(BaseActivity activity, PermissionCallback callback)
    {
        requestPermission(activity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE,  callback);

    }

}
