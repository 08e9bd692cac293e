/*
 * Checks whether a home-screen shortcut with a given title exists, and asks the launcher to create
 * one that opens StartActivity. The checks query the default launcher's favorites content
 * provider. The URI comes from resolveAuthority and is cached in a static field. It tries, in
 * order, a provider guarded by the generic launcher READ_SETTINGS permission, then one guarded by
 * the default launcher's own READ_SETTINGS permission, then a fallback chosen by SDK level. Query
 * failures are swallowed and reported as not found. Creation is a broadcast whose outcome is not
 * seen here.
 */
package com.norraVik.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.norraVik.activity.StartActivity;

import java.util.List;

import org.xutils.R;

/**
 * 管理快捷方式的方法，添加和验证
 */
public class ShortcutUtil {

    /**
     * Holds the full favorites URI, not just the authority. It is shared by every caller in the
     * process and resolved by the first check that finds it empty. resolveAuthority never returns
     * an empty value, so after that first resolution it is reused.
     */
    private static String authority = null;

    /**
     * 检查快捷方式时候存在
     *
     * @param context Context
     * @param title   string
     * @return true   存在
     * false  不存在
     */
    public static boolean isShortcutExist(Context context, String title) {
        boolean isInstallShortcut = false;

        // A null context or an empty title returns false without touching the provider.
        if (context == null || TextUtils.isEmpty(title)) {
            Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortcutExist, no exist");
            return false;
        }

        if (TextUtils.isEmpty(authority)) {
            authority = ShortcutUtil.resolveAuthority(context);
        }

        Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortcutExist, authority=" + authority);

        ContentResolver cr = context.getContentResolver();


        if (TextUtils.isEmpty(authority)) {
            return false;
        } else {
            try {
                final String select = "title=?";
                // Only the title column is selected, and the title is bound as a selection
                // argument rather than written into the SQL. Any number of matching rows counts as
                // existing.
                Cursor c = cr.query(Uri.parse(authority), new String[]{"title"},
                        select, new String[]{title}, null);

                if (c != null && c.getCount() > 0) {
                    Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortcutExist, had exist");
                    isInstallShortcut = true;
                }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                // Any exception, such as a SecurityException when the app lacks the launcher's
                // read permission, is printed and the method returns false.
                e.printStackTrace();
            }
        }
        return isInstallShortcut;
    }

    /*
     * 检查快捷方式是否存在 title 快捷方式的名称，应用名称 intent 对应快捷方式的intent
     */
    public static boolean isShortcutExistWithIntent(Context context, String title, Intent intent) {
        boolean isInstallShortcut = false;

        // An intent is required here as well, since it is part of the filter.
        if (context == null || TextUtils.isEmpty(title) || intent == null) {
            Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortcutExist,title and intent, no exist ");
            return false;
        }

        if (TextUtils.isEmpty(authority)) {
            authority = ShortcutUtil.resolveAuthority(context);
        }

        Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortcutExist, title and intent, authority="
                + authority);

        ContentResolver cr = context.getContentResolver();

        if (TextUtils.isEmpty(authority)) {
            return false;
        } else {
            try {
                final String select = "title=? and intent=?";
                // toUri(0) turns the intent into a string, and the row must match both the title
                // and that exact string. An intent that differs only in extras or flags gives a
                // different string and does not match.
                Cursor c = cr.query(Uri.parse(authority), new String[]{"title", "intent"}, select,
                        new String[]{title, intent.toUri(0)}, null); // 使用intent做过滤条件

                if (c != null && c.getCount() > 0) {
                    Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortcutExist, title and intent, had exist");
                    isInstallShortcut = true;
                }

                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isInstallShortcut;
    }

    public static boolean isMiuiLauncherDefault(Context context) {
        boolean result = false;

        // Returns true only when the default home package equals one of three fixed names. When no
        // single default is set the package is empty, so the result is false.
        String defaultLauncher = getDefaultLauncherPackage(context);
        Logger2.info("addDesktopShortcut", "CCShortcutUtil,isShortCutExistForXiaoMiSeries, default" + defaultLauncher);
        if (defaultLauncher != null
                && (defaultLauncher.equals("com.miui.home") || defaultLauncher
                .equals("com.miui.mihome") || defaultLauncher
                .equals("com.miui.mihome2"))) {
            result = true;
        }

        return result;
    }

    /* 检查authority的三个步骤 */
    private static String resolveAuthority(Context context) {
        String str = getDefaultLauncherAuthority(context); // 第一步：在permission中检查

        Logger2.info("addDesktopShortcut", "CCShortcutUtil,getAuthorityFromPermission,default: " + str);

        if (str == null || str.trim().equals("")) {
            String packageName = getDefaultLauncherPackage(context);
            Logger2.info("addDesktopShortcut", "CCShortcutUtil,getAuthorityFromPermission,special: " + packageName);

            // The permission name is built from the default launcher's package, so package x.y
            // gives x.y.permission.READ_SETTINGS. An empty package gives
            // .permission.READ_SETTINGS.
            String temp = findAuthorityByPermission(context, packageName + ".permission.READ_SETTINGS"); // 第二步，看看默认启动器包名对应的permission是否存在

            Logger2.info("addDesktopShortcut", "CCShortcutUtil,getAuthorityFromPermission,authority:" + temp);

            str = temp; // 结果可能为空
        }

        if (TextUtils.isEmpty(str)) {
            // 第三步，按系统版本设置一个默认的authority
            if (Build.VERSION.SDK_INT < 8) {
                str = "com.android.launcher.settings";
            } else {
                if (Build.VERSION.SDK_INT < 19) {
                    str = "com.android.launcher2.settings";
                } else {
                    str = "com.android.launcher3.settings";
                }
            }

            Logger2.info("addDesktopShortcut", "CCShortcutUtil,getAuthorityFromPermission,here " + str);
        }

        return "content://" + str + "/favorites?notify=true";
    }

    /* 检查默认启动器的包名 */
    private static String getDefaultLauncherPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // With flags 0 this resolves to the single default home activity, or to the system chooser
        // when none is set. The chooser's package is "android", which is turned into "" below so
        // callers treat it as no default.
        ResolveInfo info = pm.resolveActivity(intent, 0);
        String str = "";
        if (info == null || info.activityInfo == null) {
            return str;
        }

        str = info.activityInfo.packageName;
        if (str.equals("android")) {
            str = "";
        }

        return str;
    }

    /***
     * 检查默认启动器的 authority（需要REAd_SETTINGS权限）
     * permission有可能需要使用该开发者的应用包名:com.android.launcher.permission.READ_SETTINGS
     */
    private static String getDefaultLauncherAuthority(Context context) {
        return findAuthorityByPermission(context, "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * Scans the providers of every installed package in list order. It returns the first authority
     * whose read or write permission equals the given name and which contains .launcher.settings.
     * A provider with a matching permission but a different authority is skipped and the scan goes
     * on. Returns "" for an empty permission, when nothing matches, or if the package query
     * throws.
     */
    private static String findAuthorityByPermission(Context context, String permission) {
        String str = "";
        if (TextUtils.isEmpty(permission)) {
            return str;
        }

        try {
            // GET_PROVIDERS is what fills PackageInfo.providers. Without it the arrays are null
            // and nothing can match.
            List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(
                    PackageManager.GET_PROVIDERS);

            if (infos == null) {
                return str;
            }

            int infoSize = infos.size();
            PackageInfo info;
            for (int i = 0; i < infoSize; i++) {
                info = infos.get(i);
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    int pSize = providers.length;
                    for (int j = 0; j < pSize; j++) {
                        ProviderInfo provider = providers[j];
                        if (permission.equals(provider.readPermission)
                                || permission.equals(provider.writePermission)) {
                            if (!TextUtils.isEmpty(provider.authority)) {
                                // 只接受包含.launcher.settings的authority
                                if (provider.authority.contains(".launcher.settings")) {
                                    return provider.authority;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 添加快捷方式
     *
     * @param context 应用上下文
     */
    public static void createDesktopShortcut(Context context, String name) {
        // 创建快捷方式的Intent
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // The label comes from the app_name string resource. The icon is sent both as a decoded
        // bitmap and as a resource reference.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,
                com.zallarix.iminc.R.drawable.ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource(context.getResources(),
                com.zallarix.iminc.R.drawable.ic_launcher));

		/*
         * 不允许重复创建
		 */
        shortcutIntent.putExtra("duplicate", false);
        // 设置Reource
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // 设置Intent
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit class makes the shortcut start StartActivity directly, whatever other
        // activities might also match MAIN and LAUNCHER.
        intent.setClass(context, StartActivity.class);

        // No result comes back from the broadcast. The isShortcutExist checks are the way to see
        // afterwards whether the launcher added the shortcut.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播添加快捷方式
        context.sendBroadcast(shortcutIntent);
    }
}
