/*
 * Central constants for folder keys and their relative paths, separators, chat span markers with
 * the regexes that match them, and asset path helpers. Key-to-path pairs are stored in flat arrays
 * and read by position. Most of these values are used by other classes.
 */
package com.norraVik.misc;

import java.io.File;

public class CCMacro {
	/**
	 * 公用路径, 以USER为开头
	 */
	public static final String USER = "USER";
	/**
	 * 个人路径, 以U_开头
	 */
	public static final String U_AUD = "U_AUD";
	public static final String U_IMG = "U_IMG";
	public static final String U_HEAD = "U_HEAD";
	public static final String U_MISC = "U_MISC";
	public static final String U_DATA = "U_DATA";
	public static final String U_IMAGE = "U_IMAGE";
	public static final String U_DOWNLOAD = "U_DOWNLOAD";
	/**
	 * 常规日志（normal）
	 */
	public static final String LOG_NOR = "LOG_NOR";
	/**
	 * 全局日志（log）
	 */
	public static final String LOG = "LOG";
	/**
	 * 异常奔溃日志
	 */
	public static final String LOG_CRASH = "LOG_CRASH";
	/**
	 * 异常奔溃文件MD5
	 */
	public static final String MD5 = "MD5";
	/**
	 * 其他个人隐私文件（misc）
	 */
	public static final String MISC = "MISC";
	/**
	 * Plugs（plg）
	 */
	public static final String PLG = "PLG";
	public static final String CONFIG = "CONFIG";

	public static final String UPDATE = "UPDATE";
	public static final String UPDATE_CC = "UPDATE_CC";
	public static final String UPDATE_GAMES = "UPDATE_GAMES";
	public static final String CACHE = "CACHE";

	/**
	 * Flat pairs: an even index holds a key and the next odd index holds its relative path. For
	 * example, index 2 is LOG and index 3 is "log/". The length must stay even.
	 */
	public static final String[] FILE_PATHS_EVEN_KEY_ODD_VALUE = { //
			USER, "user/", //
			LOG, "log/", //
			LOG_CRASH, "log/crash/", //
			MD5, "log/crash/md5/", //
			LOG_NOR, "log/normal/", //
			MISC, "misc/", //
			PLG, "plugin/", //
			CONFIG, "config/", //
			UPDATE, "update/", //
			UPDATE_CC, "update/cc/", //
			UPDATE_GAMES, "update/games/", //
			CACHE, "cache/", //
	};

	// 个人加密文件的路径
	public static final String[] USER_FILE_PATHS_EVEN_KEY_ODD_VALUE = { //
			U_AUD, "audio/", //
			U_IMG, "image/", //
			U_HEAD, "head/", //
			U_MISC, "misc/", //
			U_DATA, "data/", //
			U_IMAGE, "CC_images/", // 个人图片路径
			U_DOWNLOAD, "CC_download/" //个人下载路径
	};

	public static final String FILE_SPILTER = ","; //文件分割符
	public static final String MSG_PIC_SPILTER = "\0"; //消息图片分割符
	public static final String SCREEN_SHOT_NAME = "lastActivitySc.bin"; //文件名称

	public static final String HEAD_IMAGE_PX = "h_"; // 头像加上字符h_01实现头像大图的预览
	public static final String HASHKEY_SPILTER = "&";
	public static final String STR_SPILTER = ",";
	public static final String TEST_LOGIN_PREFIX = "$"; // 测试时, 在用户名前,添加$, 以登录测试环境
	public static final String OA = ".ioa"; // CC系统OA账号
	public static final String USER_MAIL_ADD = "@mail.example";

	/**
	 * 以下路径存放, 以ASSERT为开头
	 */
	public static final String ASSERT_PATH = "default_face"; // face路径
	public static final String ASSERT_PNG_FACE = "png_face";

	public static String getDefaultFaceAssertPath(String _fn) {
		// File.separator depends on the platform, so the result uses "/" on Android.
		return ASSERT_PATH + File.separator + _fn; //eg: default_face/xx.png
	}

	public static String getPngFaceAssertPath(String _fn) {
		return ASSERT_PNG_FACE + File.separator + _fn;
	}

	/**
	 * These markers contain no regex metacharacters, so they match literally when concatenated
	 * into the patterns below.
	 */
	public static final String SPAN_ST = "@!#";
	public static final String SPAN_ED = "#!@";
	public static final String SPAN_SPILTER = "&";
	/**
	 * "[1]" is a class that matches only the digit 1, so this needs "@!#1&" followed by the
	 * payload and "#!@". The face payload may contain '.', while the photo payload below may not.
	 * For example, "@!#2&ab-c#!@" matches REGULAR_EXP_PHOTO.
	 */
	public static final String REGULAR_EXP_FACE = SPAN_ST + "[1]&[\\w\\$\\#\\=\\.\\-]+" + SPAN_ED; // 表情　(ddt类)
	public static final String REGULAR_EXP_PHOTO = SPAN_ST + "[2]&[\\w\\$\\#\\=\\-]+" + SPAN_ED; // 图片
	/**
	 * The call payload allows only digits, CJK ideographs and the full-width comma.
	 */
	public static final String REGULAR_EXP_CALL = SPAN_ST + "[6]&[0-9\\u4e00-\\u9fa5\\，]+" + SPAN_ED; // 语音

	public static final String REGULAR_EXP_GROUP_SEARCH_STRING = "\\d+"; // 自由群搜索群号/ID,仅允许数字

	// http
	public static final String HTTP_IMAGE_FLAG = "?uid=&sKey=";

	// OA助手下载地址
	public static final String OA_ASSIST_APP_DOWNLOAD_URL = "https://download.example:883/pub/open/apk/OAAssistant.apk";
	public static final String OA_ASSIST_APP_PACKAGE_NAME = "com.zallarix.oaassistant";
}
