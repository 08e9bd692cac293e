/*
 * Holds the upload endpoint URLs as a static array.
 */
package com.zallarix.statisticscollectorlib.common;

/**
 * Function: 上传地址配置文件
 */

public class UploadConfig {
    public static final String[] uploadUrls = {"https://stats.example/uploaddata"};
}
