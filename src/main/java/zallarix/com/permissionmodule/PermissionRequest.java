/*
 * Checks which requested runtime permissions are missing. It then reports success at once, asks
 * the system for them, or shows a dialog pointing to app settings when one looks permanently
 * refused. requestWithTip drives the flow: getDeniedPermissions filters the list, and
 * noPermanentlyDenied consults the stored per-group flags and the rationale flag.
 * requestFromSystem then hands the request to a PermissionsFragment, which later calls
 * handleResult with the matching requestCode. The callback field holds the caller's listener
 * between request and result, and each notify or query path clears it so it fires at most once.
 */
package zallarix.com.permissionmodule;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PermissionRequest {
    private PermissionCallback callback;
    private PermissionsFragment fragment = null;
    /**
     * Random code set in requestWithTip; handleResult ignores results whose code differs.
     */
    private int requestCode;

    public PermissionRequest(@NonNull Activity context) {
        fragment = new PermissionsFragment();
    }

    /**
     * 默认的试错提示
     */
    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        requestWithTip(activity, permissions, callback, null);
    }

    /**
     * @param tip 用户在拒绝了权限申请后的提示
     */
    public void requestWithTip(Activity activity, String[] permissions, PermissionCallback callback, String tip) {
        this.callback = callback;
        String[] deniedPermissions = getDeniedPermissions(activity, permissions);
        // Null means API below 23 and empty means nothing is missing; both count as allowed.
        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            notifyAllowed();
            return;
        }
        // A first request for a group passes this check because its stored flag is still false.
        if (noPermanentlyDenied(activity, deniedPermissions)) {
            //正常的发起授权
            requestCode = new Random(System.currentTimeMillis()).nextInt(255);
            //修改本地状态
            PermissionUtils.markGranted(activity, deniedPermissions);
            // The code was picked just before, in the range 0 to 254 from nextInt(255), and the
            // stored flags for these groups are now true, so a later refusal without rationale
            // counts as permanent.
            requestFromSystem(activity, deniedPermissions);
        } else {
            //所申请的权限中有被系统标记为已经永久拒绝的权限
            if (!queryNeverShow(deniedPermissions)) {
                // Skipped when onNeverShow returns true; otherwise shows the caller's tip, or a
                // message built from the denied groups when the tip is null or empty.
                PermissionUtils.showSettingsDialog(activity,
                        TextUtils.isEmpty(tip) ? PermissionUtils.buildDeniedMessage(deniedPermissions) : tip);
            }
        }
    }

    /**
     * 被拒绝的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        String[] denied = null;
        // Returns null below API 23, where permissions are granted at install; callers treat null
        // like an empty array.
        if (Build.VERSION.SDK_INT < 23) {
            //版本低于6.0全都通过
        } else {
            List<String> temp = new ArrayList<>();
            if (permissions != null) {
                for (String permission : permissions) {
                    //权限没有授予
                    if (!isGranted(context, permission)) {
                        temp.add(permission);
                    }
                }
            }
            denied = temp.toArray(new String[0]);
        }
        return denied;
    }

    public static boolean isGranted(Context context, String permission) {
        // On API 23 and up, when Build.MANUFACTURER matches this string, the app-op check below
        // replaces the plain permission check.
        if (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return isGrantedByAppOps(context, permission);
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    private static boolean isGrantedByAppOps(Context context, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // No app op exists for this permission, so it is reported as granted without calling
        // checkSelfPermission.
        if (op == null) {
            return true;
        }
        // noteOp records an access of the op as well as returning its mode; both the op mode and
        // the permission check must pass.
        return AppOpsManagerCompat.noteOp(context, op,
                Process.myUid(), context.getPackageName()) == AppOpsManagerCompat.MODE_ALLOWED
                && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }


    public static boolean allGranted(Context context, String[] permission) {
        // An empty array yields true.
        for (String item : permission) {
            if (!isGranted(context, item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 没有被永久拒绝，权限为空时返回false
     */
    public static boolean noPermanentlyDenied(Activity context, String[] permissions) {
        boolean notPermanentlyDenied = false;
        if (permissions != null && permissions.length > 0) {
            notPermanentlyDenied = true;
            for (String permission : permissions) {
                // The stored flag says this group was requested before; if the system also shows
                // no rationale, the user chose not to be asked again. For example, a group
                // requested once and refused with that option gives true and false here, so the
                // result becomes false.
                if (PermissionUtils.isPermissionGranted(context, permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    //已申请过且不再显示说明，此时有被系统拒绝并且选了不提醒
                    notPermanentlyDenied = false;
                    break;
                }
            }
        }
        return notPermanentlyDenied;
    }

    public void requestFromSystem(Activity context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            //  低版本是试错提示
            ActivityCompat.requestPermissions(context, permissions, requestCode);
        } else {
            // Registration must come first: it attaches the fragment, which has to be attached
            // before requestPermissions can be called on it.
            fragment.addRequest(context, requestCode, this);
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    protected void handleResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                @NonNull int[] grantResults) {
        boolean granted;
        if (requestCode == this.requestCode) {
            granted = grantResults.length > 0;
            // Empty grantResults leave granted false unless the target SDK check below overrides
            // it.
            for (int result : grantResults) {
                // Any single non-granted result makes the whole request denied, e.g. {GRANTED,
                // DENIED} gives false.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            //targetSdkVersion 低于 23 时以实际检查结果为准
            if (activity != null) {
                // Stays -1 if reading ApplicationInfo fails, which also falls below M and forces
                // the live check.
                int targetSdkVersion = -1;
                try {
                    final ApplicationInfo info = activity.getApplicationInfo();
                    targetSdkVersion = info.targetSdkVersion;
                } catch (Exception ignore) {
                }

                if (targetSdkVersion < Build.VERSION_CODES.M) {
                    // Replaces the computed result with a fresh check of each permission; an empty
                    // permissions array gives true here.
                    granted = allGranted(activity, permissions);
                }
            }

            if (granted) {
                notifyAllowed();
            } else {
                notifyDenied();
            }

        }
    }

    private void notifyDenied() {
        // Clearing the callback after firing turns later notify or query calls into no-ops until
        // the next request sets it.
        if (callback != null) {
            callback.onDenied();
            callback = null;
        }
    }

    private void notifyAllowed() {
        if (callback != null) {
            callback.onAllow();
            callback = null;
        }
    }

    /**
     * Clears the callback even though it is only asked for a decision, so no onAllow or onDenied
     * follows; with no callback it returns false and the default dialog is shown.
     */
    private boolean queryNeverShow(String[] permissions) {
        if (callback != null) {
            try {
                return callback.onNeverShow(permissions);
            } finally {
                callback = null;
            }
        }
        return false;
    }
}
