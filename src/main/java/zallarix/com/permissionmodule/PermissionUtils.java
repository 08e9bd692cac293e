/*
 * Maps permissions to permission groups, keeps per-group flags in PermissionStore, and shows the
 * dialog that sends the user to the app's settings screen. PermissionRequest marks groups through
 * markGranted just before asking the system. It reads them back through isPermissionGranted to
 * tell a permanent refusal apart from a first request. buildDeniedMessage turns the denied
 * permissions into the text that showSettingsDialog displays when the caller gives no tip.
 */
package zallarix.com.permissionmodule;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.HashSet;

public class PermissionUtils {
    /**
     * Groups matched by the suffix rule in toPermissionGroup; the others need explicit cases
     * there.
     */
    private static String[] permissionGroups = new String[]{"android.permission-group.CALENDAR"
            , "android.permission-group.CONTACTS"
            , "android.permission-group.LOCATION"
            , "android.permission-group.SENSORS"
            , "android.permission-group.SMS"
            , "android.permission-group.STORAGE"
    };

    /**
     * 每个权限都对应一个权限组,统一以权限组的方式处理权限
     *
     * @return 权限组名，无对应的权限组时返回原权限
     */
    public static String toPermissionGroup(String permission) {
        // Text after the last underscore, e.g. READ_CONTACTS gives CONTACTS and matches the
        // CONTACTS group. CAMERA has no underscore, so lastIndexOf is -1, the whole string is
        // kept, nothing matches and the switch handles it.
        String suffix = permission.substring(permission.lastIndexOf('_') + 1);
        for (String value : permissionGroups) {
            if (suffix.equals(value.substring(value.lastIndexOf('.') + 1))) {
                return value;
            }
        }
        switch (permission) {
            case Manifest.permission.GET_ACCOUNTS:
                return Manifest.permission_group.CONTACTS;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return Manifest.permission_group.PHONE;
            case Manifest.permission.CAMERA:
                return Manifest.permission_group.CAMERA;
            case Manifest.permission.RECORD_AUDIO:
                return Manifest.permission_group.MICROPHONE;
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
            case "android.permission.READ_CELL_BROADCASTS":
                return Manifest.permission_group.SMS;
        }
        // Permissions with no known group pass through unchanged and are stored under their own
        // name.
        return permission;
    }

    protected static boolean isPermissionGranted(Context context, String permission) {
        String group = PermissionUtils.toPermissionGroup(permission);
        // True once markGranted has stored the group, whatever the system later decided.
        return PermissionStore
                .getInstance(context).isGranted(group);
    }

    protected static void markGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            String group = PermissionUtils.toPermissionGroup(permission);
            // Permissions of one group share a key, so requesting one marks the whole group.
            PermissionStore
                    .getInstance(context)
                    .setGranted(group, true);
        }
    }

    public static void showSettingsDialog(final Context context, final String message) {
        // Posting to the main looper lets callers on any thread show the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled by back or an outside touch, so the user must
                // pick a button; the negative one only dismisses it.
                new AlertDialog.Builder(context)
                        .setPositiveButton(ResourceIds.Strings.go_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                                openAppSettings(context);
                            }
                        }).setNegativeButton(ResourceIds.Strings.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {

                    }
                }).setCancelable(false).setMessage(message).show();
            }
        });
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the screen; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it out of the back stack and recent tasks.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    protected static String buildDeniedMessage(String[] deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.length < 0) return null;
        // A set, so several denied permissions of one group, e.g. READ_CONTACTS and
        // WRITE_CONTACTS, give one label; labels follow the set's iteration order, not the input
        // order.
        HashSet<String> groups = new HashSet<>();
        for (String permission : deniedPermissions) {
            groups.add(toPermissionGroup(permission));
        }
        String text = "";
        StringBuilder builder = new StringBuilder();
        for (String group : groups) {
            // Groups outside these cases, including unmapped raw permission names, add no label,
            // but the fixed sentence is still appended.
            switch (group) {
                case Manifest.permission_group.CALENDAR:
                    builder.append("日历").append(" ");
                    break;
                case Manifest.permission_group.CAMERA:
                    builder.append("相机").append(" ");
                    break;
                case Manifest.permission_group.CONTACTS:
                    builder.append("通讯录").append(" ");
                    break;
                case Manifest.permission_group.LOCATION:
                    builder.append("位置").append(" ");
                    break;
                case Manifest.permission_group.MICROPHONE:
                    builder.append("录音").append(" ");
                    break;
                case Manifest.permission_group.PHONE:
                    builder.append("电话").append(" ");
                    break;
                case Manifest.permission_group.SENSORS:
                    builder.append("传感器").append(" ");
                    break;
                case Manifest.permission_group.SMS:
                    builder.append("短信").append(" ");
                    break;
                case Manifest.permission_group.STORAGE:
                    builder.append("存储").append(" ");
                    break;
            }
        }
        text = builder.append("权限申请被拒绝" + "，请到 “应用信息 -> 权限” 中授予！").toString();
        return text;
    }
}
