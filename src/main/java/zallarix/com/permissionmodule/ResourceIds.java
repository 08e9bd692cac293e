/*
 * Integer string resource IDs; go_setting and cancle label the settings dialog's buttons.
 */
package zallarix.com.permissionmodule;

public final class ResourceIds {

    public static final class Strings {
        public static final int app_name = 2131165382;
        public static final int cancle = 2131165588;
        public static final int go_setting = 2131166446;
    }
}
