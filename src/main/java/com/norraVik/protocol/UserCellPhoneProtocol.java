/*
 * Requests one user's cell phone entry and records the number and its validated flag on that
 * user's account object. sendCellPhoneRequest sets the uid before send because onSend writes only
 * that field. When the reply concerns the logged-in user, it also adjusts the login retry counter
 * and refreshes the saved account record. It then posts a user-info message carrying the number.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupObject;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.prefs.UserAccountPrefs;
import com.norraVik.processPM.UserInfoMessage;

public class UserCellPhoneProtocol extends ProtocolBase {

    /**
     * Stays -1 until a request sets it; onSend writes whatever value is stored.
     */
    private int uid = -1;

    public UserCellPhoneProtocol(CoService coService) {
        super(1874, coService);
    }

    public static void sendCellPhoneRequest(CoService coService, int uid) {
        UserCellPhoneProtocol p = (UserCellPhoneProtocol) coService.getProtocolHandler().getCCProtocol(1874);
        p.uid = uid;
        p.send();
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeInt(uid);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int id = readBuffer.readInt();
        String phoneName = readBuffer.readGbkString();
        boolean iValidate = false;
        // A status byte of 0 marks the number as validated; any other value leaves it false.
        if(readBuffer.readByte() == 0) {
            iValidate = true;
        }

        Logger2.info("debugTest","NsGetUserCellPhone,onRespond,"+ TextUtils.isEmpty(phoneName) +","+ iValidate +"uid="+id);


        GroupObject obj = m_service.getObjectManager().getAccount(id);
        obj.setThumbnailName(phoneName);
        obj.setInviteOnly(iValidate);

        MsgKeyHolder loginSession = m_service.getMsgKeyHolder();
        if(id == loginSession.userId) {
            // A retry of 3 with no number drops to 2; any other retry value, or a non-empty
            // number, leaves it alone.
            if (loginSession.retry == 3 && TextUtils.isEmpty(phoneName)) {
                loginSession.retry = 2;
            }

            UserAccountPrefs userAccountPrefs = m_service.getUnreadInfo().getUserAccount();
            String uid = String.valueOf(id);
            String[] oldAccountInfo = userAccountPrefs.getAccount(uid);
            if(oldAccountInfo != null) {// 以前有账号数据才替换。
                // Index 3 of the saved record holds the phone. Indices 1 and 2 are written back
                // unchanged, so only the phone changes, and only when it differs.
                if(!oldAccountInfo[3].equals(phoneName)) {
                    userAccountPrefs.saveAccount(uid, oldAccountInfo[1], oldAccountInfo[2], phoneName);
                }
            }

            UserInfoMessage userInfoPM = UserInfoMessage.createSubCmd(32);
            userInfoPM.setUid(id);
            userInfoPM.setCellphone(phoneName);

            m_service.postProcessMessage(userInfoPM);
        }
    }
}
