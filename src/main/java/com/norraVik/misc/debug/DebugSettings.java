/*
 * Holds mutable static debug options, each annotated for a settings screen. @Property gives the
 * display order and whether an item shows only offline or only online, and the second annotation
 * picks a spinner, text input, button or switch with its label. Spinner and button entries name an
 * action string. Other code reads the fields directly, as DebugFlags reads loginServer.
 */
package com.norraVik.misc.debug;

import com.norraVik.misc.setting.annotation.ButtonProperty;
import com.norraVik.misc.setting.annotation.InputProperty;
import com.norraVik.misc.setting.annotation.Property;
import com.norraVik.misc.setting.annotation.SpinnerProperty;
import com.norraVik.misc.setting.annotation.SwitchProperty;

public class DebugSettings {

    /**
     * options and intValues pair by position, so 公测服 sets 2 and 自定义服 sets 5; both arrays must stay
     * the same length, and a change of selection names cleanServerData as its action.
     */
    @SpinnerProperty(
            name = "登录选服",
            options = {
                    "正式服",
                    "公测服",
                    "内测服A",
                    "内测服B",
                    "自定义服"
            },
            intValues = {
                    1,
                    2,
                    3,
                    4,
                    5,
            },
            action = "cleanServerData"
    )
    @Property(
            order = 101,
            onlyOfflineVisible = true)
    public static int loginServer = 1;


    /**
     * Empty by default; the hint shows the form of base address the input expects.
     */
    @InputProperty(name = "自定义服地址", hint = "http://x.x.x.x:y/")
    @Property(order = 102, onlyOfflineVisible = true)
    public static String customServerUrl = "";

    @ButtonProperty(name = "更新测试包", text = "更新", action = "normalUpdate")
    @Property(order = 201)
    public static boolean updateTestPackage = false;

    @ButtonProperty(name = "上传本地全部日志", text = "上传", action = "uploadLocalLog")
    @Property(order = 202, onlyOnlineVisible = true)
    public static int uploadLocalLogs = 0;

    @ButtonProperty(name = "获取日志", text = "获取", action = "uploadLog")
    @Property(order = 203, onlyOnlineVisible = true)
    public static int fetchLog = 0;

    @ButtonProperty(name = "崩溃测试", text = "开启", action = "testCrash")
    @Property(order = 204)
    public static int crashTest = 0;

    /**
     * The only switch that defaults to on.
     */
    @SwitchProperty(name = "应用引导")
    @Property(order = 205, onlyOfflineVisible = true)
    public static boolean appGuide = true;

    @SwitchProperty(name = "检测内存泄漏")
    @Property(order = 206)
    public static boolean memoryLeakCheck = false;

    @SwitchProperty(name = "离线视频文件使用小视频逻辑播放")
    @Property(order = 207)
    public static boolean offlineVideoSmallLogic = false;
}
