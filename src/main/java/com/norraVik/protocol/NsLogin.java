/*
 * Runs the login exchange for command 513. sendNsLogin gets the registered instance, stores the
 * password, sends, and blocks until a reply or a 60000 ms timeout. onSend serializes the password,
 * client version, platform code and a device description. onRespond writes the server result into
 * the LS parser for the waiting caller to read.
 */
package com.norraVik.protocol;

import android.os.Build;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HardwareInfo;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应 客户端登陆 的商议
 *
 *
 */
public class NsLogin extends CCBaseProtocol {
    public static final byte MAIN_SERVER_VER = 0x05;
    public static final byte SUB_SERVER_VER = 0x33;
    public static final int NEED_DERCRPTY = 0x20;
    public static final int CMD = 513;
    private String m_pass;
    // 服务器返回错误信息
    public static final int ERROR_CODE_VERSION_LOW = 0x2102;
    //对外接口
    public static boolean sendNsLogin(CCProtocolHandler _hnd, String _pass) {
        // setParam must run before send, because onSend reads m_pass when it builds the body.
        NsLogin _tmp = (NsLogin) _hnd.getCCProtocol(CMD);
        _tmp.setParam(_pass);
        _tmp.send();
        return _tmp.WaitForReply(60000);
    }

    private void setParam(String _pass) {
        this.m_pass = _pass;
    }

    public NsLogin(CoService _service) {
        super(CMD, _service);
    }

    @Override
    public boolean onSend(SendBuffer _sendbuf) {
        // The field order is fixed: password, the bytes 1 and 3, UTF-8 version, platform 14,
        // device text, language byte, then two ext strings.
        _sendbuf.setstring(m_pass);
        _sendbuf.setbyte((byte) 1);
        _sendbuf.setbyte((byte) 3);
        String ver = HardwareInfo.getVersionName(m_service);
        _sendbuf.setstringUTF8(ver);
        _sendbuf.setlowhalfInt(14); //客户端平台
        String cpu = HardwareInfo.getCpuInfo().getCpuName();
        String os = HardwareInfo.getOSVersion();
        Build bd = new Build();
        // For example, CPU "X", OS "9" and model "M" give "hardware: X;os: android 9;computer:M".
        String mexi = "hardware: " + cpu + ";os: android " + os + ";computer:" + bd.MODEL;
        _sendbuf.setstringUTF8(mexi);//设备名称,android,操作系统运行版本和手机品牌
        _sendbuf.setbyte((byte) 0);//语言码
        JSONObject chkVerObj = null;
        try {
            chkVerObj = new JSONObject("{'host':0,'port':8080}");
            chkVerObj = new JSONObject("{'fri_uptime':0}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _sendbuf.setstring("{}");//sender ext
        _sendbuf.setstring("{}");//recver ext,最少2字节,2个大括号

        return true;
    }

    @Override
    public void onRespond(ReadBuffer _readbuf) {
        String _str = "";
        // Zero means success and has no further fields. A nonzero result is followed by a UTF-8
        // message, which is shown as a toast, and m_isErrType is set to -6.
        int result = _readbuf.getlowhalfInt();
        if (result != 0) {
            _str = _readbuf.getstringUTF8();
            m_service.getLSParser().m_isErrType = -6;
            m_service.showToast(_str);
        }
        // The result is stored even on success, so callers can tell 0 from an error code.
        m_service.getLSParser().m_serverRet = result;
        CCLog.e("sendNsLogin result: " + result + ", str=" + _str);
    }

}
