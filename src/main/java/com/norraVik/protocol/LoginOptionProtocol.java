package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.SettingData;
import com.norraVik.objmgr.background.NonObjDataBackground;

public class LoginOptionProtocol extends MultiSubProtocol {

    private boolean imageBackup = false;
    private boolean earphoneMode = false;

    private boolean rememberPsd = false;
    private boolean autoLogin = false;
    private boolean pendingSave = false;
    private String accountName = null;

    public LoginOptionProtocol(CoService service) {
        super(1851, service);
    }

    public static void sendImageAndEarphone(CoService service, boolean imageBackup, boolean earphoneMode) {
        LoginOptionProtocol protocol = (LoginOptionProtocol) service.getProtocolHandler()
                .getCCProtocol(1851);
        protocol.imageBackup = imageBackup;
        protocol.earphoneMode = earphoneMode;

        // Settings are not saved here. onRespond saves them only after the server acknowledges
        // sub-command 2.
        protocol.sendWithSub(2);
    }

    /**
     * Only stores the flags on the instance. Nothing is sent, and packBody only logs these two
     * values.
     */
    public static void prepareRememberAndAutoLogin(CoService service, boolean rememberPsd, boolean autoLogin) {
        LoginOptionProtocol protocol = (LoginOptionProtocol) service.getProtocolHandler()
                .getCCProtocol(1851);
        protocol.rememberPsd = rememberPsd;
        protocol.autoLogin = autoLogin;
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer out) {
        Logger2.info(
                "loginOptionSetting",
                "NsClinetModifySetting, 0x73b, onSend, " + "subCMD= " + subCmd + ", m_rememberPsd= "
                        + rememberPsd + ", m_autoLogin= " + autoLogin + ", m_isImageBackup= " + imageBackup + ", m_isEarphoneMode= "
                        + earphoneMode
        );

        switch (subCmd) {

            case 2: {

                // 两项都以 0 表示开启
                byte image = (byte) (imageBackup == true ? 0 : 1);
                out.writeByte(image);
                byte earpieceSpeaker = (byte) (earphoneMode == true ? 0 : 1);
                out.writeByte(earpieceSpeaker);
                break;
            }

            default: {
                break;
            }

        }
        return true;

    }

    @Override
    public void onRespond(ReadBuffer buff) {
        byte sub_cmd = buff.readByte();

        final NonObjDataBackground bgData = super.m_service.getBackgroundDataMgr();

        switch (sub_cmd) {

            case 2: {

                byte isSuccess = buff.readByte();
                // Reply code 0 is success. The values applied are those held on this instance when
                // the reply arrives.
                if (isSuccess == 0) {
                    applyToSettings(bgData.getDataMgr());
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    private void applyToSettings(SettingData settings) {
        // With null settings, nothing is applied or saved.
        if (settings != null) {
            settings.setImageBackUp(imageBackup);
            settings.setEarphoneMode(earphoneMode);

            settings.save();
        }
    }
}
