/*
 * Persists a boolean per permission group name in a private SharedPreferences file, reached
 * through one process-wide instance.
 */
package zallarix.com.permissionmodule;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionStore {
    SharedPreferences preferences;

    private static volatile PermissionStore INSTANCE;

    /**
     * Double-checked locking on the volatile field creates the instance once; the context of the
     * first call is the one used.
     */
    public static PermissionStore getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PermissionStore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PermissionStore(context);
                }
            }
        }
        return INSTANCE;
    }

    private PermissionStore(Context context) {
        this(context, "game_sdk_permission");
    }

    public PermissionStore(Context context, String sp_name) {
        preferences = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
    }

    public boolean isGranted(String permission) {
        // Keys never written read as false.
        return preferences.getBoolean(permission, false);
    }

    public void setGranted(String permission, boolean state) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(permission, state);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
