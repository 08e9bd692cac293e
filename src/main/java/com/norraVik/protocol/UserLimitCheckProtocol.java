/*
 * Queries per-enterprise user permissions on command 1810 and applies each answer.
 * sendUserLimitCheck stores one check type and sends eight sub-commands in a fixed order, each
 * with that int as its whole body. Every reply names its sub-command in its first byte. Most
 * replies then carry a flag byte and an enterprise id: they update the ChatSettings found for that
 * id, then notify the foreground or post a UserInfoMessage. For most subs, a reply for an unknown
 * enterprise id only logs.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.ChatSettings;
import com.norraVik.processPM.EnterpriseUrlData;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.task.UploadWebFileTask;
import com.norraVik.task.callback.Filter;
import com.norraVik.task.taskMgr.BaseTask;
import com.norraVik.widget.ccenum.BooleanExtended;

public class UserLimitCheckProtocol extends MultiSubProtocol {
    private int checkType;

    public static void sendUserLimitCheck(CoService service, int checkType) {
        UserLimitCheckProtocol p = (UserLimitCheckProtocol) service.getProtocolHandler().getCCProtocol(1810);
        Logger2.wtf("crm~", "NsUserLimitCheck,sendNsUserLimitCheck, "+checkType);
        p.setCheckType(checkType);
        // All eight sends share checkType from the single instance, so it must be set before the
        // first send.
        p.sendWithSub(2);
        p.sendWithSub(4);
        p.sendWithSub(9);
        p.sendWithSub(10);
        p.sendWithSub(12);
        p.sendWithSub(13);
        p.sendWithSub(101);
        p.sendWithSub(14);
    }

    public UserLimitCheckProtocol(CoService service) {
        super(1810, service);
    }

    private void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    @Override
    public boolean packBody(int currentSub, WriteBuffer body) {
        // The body is the same for every sub-command: the stored check type as one int.
        body.writeInt((int) checkType);
        return true;
    }

    @Override
    public boolean onRespond(int sub, ReadBuffer body) {

        // The sub byte read from the body replaces the parameter, so dispatch follows the reply
        // content.
        sub = body.readByte();
        Logger2.debug("NsUserLimitCheck sub 0x" + sub);
        switch (sub) {
            case 2:
                byte limitVal = body.readByte();
                // Only a flag of exactly 1 counts as allowed; any other byte maps to the false
                // state.
                BooleanExtended can = BooleanExtended.getBooleanExtended(limitVal == 1);
                int eId = body.readInt();
                ChatSettings s = m_service.getVideoFloatManager().getItem(eId);
                Logger2.debug("NsUserLimitCheck SUB_MOD_NICK = " + eId + " , " + limitVal + " , " + (s == null));
                if (s != null) {
                    s.setAutoDownload(can);
                    // Posted only when settings exist for the id, as a one-entry list: size 1, and
                    // index 0 for both the limit and the enterprise id.
                    UserInfoMessage uiMsg = UserInfoMessage.createSubCmd(35);
                    uiMsg.setEnterpriseSize(1);
                    uiMsg.setNickNameModLimit(0, can);
                    uiMsg.setEnterpriseId(0, eId);
                    m_service.postProcessMessage(uiMsg);
                }
                break;
            case 4:
                limitVal = body.readByte();
                can = BooleanExtended.getBooleanExtended(limitVal == 1);
                eId = body.readInt();
                s = m_service.getVideoFloatManager().getItem(eId);
                Logger2.debug("NsUserLimitCheck SUB_CREATE_NORGROUP = " + eId + " , " + limitVal);
                if (s != null) {
                    s.setAlbumMode(can);
                    UserInfoMessage uiMsg = UserInfoMessage.createSubCmd(33);
                    uiMsg.setEnterpriseSize(1);
                    uiMsg.setCreateNorGroup(0, can);
                    uiMsg.setEnterpriseId(0, eId);
                    m_service.postProcessMessage(uiMsg);
                } else {
                    // Unlike the other subs, a missing enterprise here is logged as an error.
                    Logger2.error("NsUserLimitCheck SUB_CREATE_NORGROUP userLimitInEnterprise is null");
                }
                break;
            case 9:
                limitVal = body.readByte();
                can = BooleanExtended.getBooleanExtended(limitVal == 1);
                eId = body.readInt();
                s = m_service.getVideoFloatManager().getItem(eId);
                Logger2.debug("NsUserLimitCheck SUB_SHOW_SIGN_SETTINGS = " + eId + " , " + limitVal);
                if (s != null) {
                    s.setBackupMode(can);
                    m_service.getObjectManager().getBgA().updateFgAbleSetSettings(eId);
                }
                break;
            case 10:
                // Sub 10 does no settings lookup. The account hash key comes from the logged-in
                // user id, and the enterprise id from the reply is stored in an EnterpriseUrlData
                // that is sent immediately instead of posted.
                eId = m_service.getMsgKeyHolder().userId;
                EnterpriseUrlData euData = EnterpriseUrlData.create(1, m_service.getObjectManager().getAccount(eId).getHashKey());
                // Any non-zero byte enables staff invite, while the other subs test for exactly 1.
                boolean staffInviteEnable = body.readByte() == 0 ? false : true;
                int enterpriseId = body.readInt();
                euData.setEnterpriseId(enterpriseId);
                euData.setStaffInvite(enterpriseId, staffInviteEnable);
                m_service.sendProcessMessageImmediate(euData);
                break;
            case 12:
                limitVal = body.readByte();
                eId = body.readInt();
                s = m_service.getVideoFloatManager().getItem(eId);
                Logger2.debug("NsUserLimitCheck SUB_UPLOAD_PDL = " + eId + " , " + limitVal);
                if (s != null) {
                    s.setSyncMode(BooleanExtended.getBooleanExtended(limitVal == 1));
                    m_service.getObjectManager().getBgU().notifyUploadPDL(eId);
                }
                break;
            case 13:
                limitVal = body.readByte();
                eId = body.readInt();
                s = m_service.getVideoFloatManager().getItem(eId);
                Logger2.debug("snapChat", "NsUserLimitCheck SUB_SNAP_CHAT = " + eId + " , " + limitVal);
                if (s != null) {

                    s.setEncryptMode(BooleanExtended.getBooleanExtended(limitVal == 1));
                    m_service.getObjectManager().getBgU().notifySignInfo(eId);
                }
                break;
            case 101:
                limitVal = body.readByte();
                // Sub 101 carries only a flag byte with no enterprise id, and it sets one global
                // state instead of per-enterprise settings.
                m_service.getVideoFloatManager().setState(BooleanExtended.getBooleanExtended(limitVal == 1));
                m_service.getObjectManager().getBgU().notifyTaskState();
                Logger2.verbose("NsUserLimitCheck, SUB_OFFLINE_FILE,limit:" + limitVal);
                m_service.getObjectManager().getBgU().notifyTaskState();
                // When the limit is 0, every UploadWebFileTask is cancelled. The filter returns
                // false for every task and serves only to visit each one.
                if (limitVal == 0) {
                    m_service.getOfflineFileTaskMgr().forEachTask(new Filter<BaseTask>() {
                        @Override
                        public boolean accept(BaseTask t) {
                            if (t instanceof UploadWebFileTask) {
                                t.cancel();
                            }
                            return false;
                        }
                    });
                }

                break;
            case 14: {
                limitVal = body.readByte();
                eId = body.readInt();
                s = m_service.getVideoFloatManager().getItem(eId);
                Logger2.info("crm~", "NsUserLimitCheck,SUB_CRM, " + eId + " , " + limitVal);
                if (s != null) {
                    // Sub 14 stores the raw byte as a level instead of a boolean flag.
                    s.setQuotaLevel(limitVal);
                    m_service.getObjectManager().getBgU().notifyCRMLimit(eId);
                }
            }

            default:
                break;
        }

        // Returns true for every sub, including unknown ones.
        return true;
    }
}
