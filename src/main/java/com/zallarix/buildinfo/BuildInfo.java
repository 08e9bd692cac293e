/*
 * Holds the build revision and build date as static text.
 */
package com.zallarix.buildinfo;

public class BuildInfo {
	public static String revision = "Last Changed Rev: 62160";
	public static String buildDate = "2019/02/28 18:00:45.41";	
}
