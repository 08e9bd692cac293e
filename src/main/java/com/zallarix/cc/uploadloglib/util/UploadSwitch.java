/*
 * Holds one global on/off flag, false until some code sets it.
 */
package com.zallarix.cc.uploadloglib.util;

public class UploadSwitch {

    public static boolean enabled = false;
}
