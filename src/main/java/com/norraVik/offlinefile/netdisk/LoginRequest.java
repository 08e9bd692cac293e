/*
 * Logs in to the network disk with one HTTP GET and, when the reply's code is 0, stores the
 * returned ticket and the whole reply body in the OfflineFileMgr. login() runs two private steps
 * in order: sendLogin() builds the query and sends it, and handleLoginResponse() reads the reply
 * only if sending returned true. sendLogin() keeps the host and login type in fields because the
 * response step needs the type when it saves the ticket.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileLoginInfo;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.task.taskMgr.TaskSignal;

import org.json.JSONObject;

/**
 * 网络硬盘登录请求. 登录成功后写入 OfflineFileMgr 的登录信息和配置.
 * 主站地址由 login() 传入.
 */
public class LoginRequest extends BaseHttpCmd {

    /**
     * Both fields are assigned on every send; loginType is read back by handleLoginResponse(), so
     * it must be set before the reply is parsed.
     */
    private String serverHost = null;
    private int loginType = 0;

    // ============ 构造函数 ============

    public LoginRequest(CoService coService, OfflineFileMgr fileMgr) {
        super(coService, fileMgr);
    }

    // ============ 对外方法 ============

    /** 登录网络硬盘，成功后 offlinefileMgr.loginInfo 已更新. */
    public boolean login(String host, String account, String password, int loginType) {
        // && short-circuits, so a failed send returns false without reading any reply and without
        // touching the stored login info.
        return sendLogin(host, account, password, loginType) && handleLoginResponse();
    }

    // ============ 内部方法 ============

    /** 发送登录请求. */
    private boolean sendLogin(String host, String account, String password, int loginType) {
        this.serverHost = host;
        this.loginType = loginType;

        this.buildUrl(this.serverHost, "mailverication.aspx");
        this.ensureQueryStart();
        // Only loginType 2 selects the special login; every other value, 0 included, sends
        // type=login.
        if (loginType == 2) {
            this.appendParam("type", "loginSpecial");
        } else {
            this.appendParam("type", "login");
        }
        this.appendParam("acct", account);
        this.appendParam("pass", password);
        this.appendParam("shortCode", "1");
        this.appendParam("encrypt", "1");
        this.appendParam("worktime", "0");
        this.appendParam("ver", "0");
        this.appendParam("keyver", "0");
        this.appendParam("terminal", OfflineFileLoginInfo.getTerminalType(loginType));
        this.appendParam("platform", String.valueOf(3));
        this.trimTrailingAmp();

        // 请求地址带有账号和密码，只记录主机
        Logger2.wtf("debugTest", "WPLogin sendLogin host=" + serverHost);

        return executeGet(5 * 1000, (TaskSignal) null);
    }

    /** 解析登录响应. 返回码为0时保存票据和配置并返回true, 其余情况返回false. */
    private boolean handleLoginResponse() {
        boolean result = false;

        JSONObject body = readJson();
        if (body != null) {
            // Integer.MIN_VALUE marks a missing or non-numeric code and falls into the default
            // branch, so the call returns false.
            int code = body.optInt("code", Integer.MIN_VALUE);
            String ticket = body.optString("userV");

            switch (code) {
                case 0:
                    this.fileMgr.getLoginInfo().putMessage(ticket, this.loginType);
                    this.fileMgr.getConfig().setData(body);
                    result = true;
                    break;
                case 66021:
                case 66022:
                    // These two codes invalidate the stored login info and still return false; any
                    // other nonzero code returns false and leaves the login info as it was.
                    this.fileMgr.getLoginInfo().invalidate(false);
                    break;
                default:
                    break;
            }
        }

        return result;
    }
}
