/*
 * Receives the outcome of one permission request: allowed, denied, or permanently denied.
 */
package zallarix.com.permissionmodule;

public interface PermissionCallback {

    void onAllow();

    void onDenied();

    /**
     * 返回true则不再弹出默认的去设置提示
     */
    boolean onNeverShow(String[] requestPermissions);

}
