/*
 * Maps DebugSettings.loginServer to server kinds: 1 is official, 2 public test, 3 or 4 inner test;
 * 5, the custom server, matches none.
 */
package com.norraVik.misc.debug;

import com.norraVik.misc.ValueUtil;

public class DebugFlags {

    /**
     * 正式服务器
     */
    public static boolean isOfficialServer() {
        return DebugSettings.loginServer == 1;
    }

    /**
     * 公测服务器
     */
    public static boolean isPublicTestServer() {
        return DebugSettings.loginServer == 2;
    }

    /**
     * 内测服务器
     */
    public static boolean isInnerTestServer() {
        return ValueUtil.contains(DebugSettings.loginServer, new int[]{3, 4});
    }
}
