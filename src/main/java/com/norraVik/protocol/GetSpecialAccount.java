/*
 * Handles four sub-commands of command 2130 that concern a service account with the fixed id 23.
 * The static helpers set fields on the protocol instance and then call sendWithSub, and packBody
 * reads those fields, so they must be set first. Sub-commands 0 and 3 send no body. Every reply
 * starts with a sub-command byte and a result byte, and any non-zero result ends handling.
 * Sub-command 0 sets up the account's chat session and 3 stores its name and service flag.
 * Sub-commands 1 and 2 copy rows of values into RealTimeVoicePM messages with sub-commands 17 and
 * 18.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.RealTimeVoicePM;

import java.util.List;

public class GetSpecialAccount extends MultiSubProtocol {

    /**
     * sessionId, flag and status are the request values for sub-command 1. status is also the
     * leading byte of sub-command 2.
     */
    private int sessionId = 0;
    private int flag = -1;
    private int status = 0;
    private StringBuilder sessionStr = null;

    /**
     * Uids for sub-command 2, set only by requestUidList; packBody iterates over this list when
     * sending that sub-command.
     */
    private List<Integer> uids;

    public GetSpecialAccount(CoService coService) {
        super(2130, coService);
    }

    public static void requestSession(CoService service) {
        GetSpecialAccount g = (GetSpecialAccount) service.getProtocolHandler().getCCProtocol(2130);
        g.sendWithSub(0);
    }

    public static void requestAccountInfo(CoService service, int sessionId,
                                          int actionFlags, int offlineLimit) {
        GetSpecialAccount g = (GetSpecialAccount) service.getProtocolHandler().getCCProtocol(2130);
        g.setSessionId(sessionId);
        g.setFlag(actionFlags);
        g.setStatus(offlineLimit);
        g.sendWithSub(1);
    }

    public static void requestUidList(CoService service, int sendStatus, List<Integer> uidList) {
        GetSpecialAccount g = (GetSpecialAccount) service.getProtocolHandler().getCCProtocol(2130);
        g.setStatus(sendStatus);
        g.setUids(uidList);
        g.sendWithSub(2);
    }

    public static void requestSpecialAccount(CoService service) {
        GetSpecialAccount g = (GetSpecialAccount) service.getProtocolHandler().getCCProtocol(2130);
        g.sendWithSub(3);
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer bw) {
        switch (subCMD) {
            case 1:
                bw.writeInt(sessionId);
                // flag and status are cast to a byte, so only their low 8 bits are written; for
                // example, 300 is sent as 44.
                bw.writeByte((byte) flag);
                bw.writeByte((byte) status);
                break;
            case 2:
                // The uids follow the status byte with no count written before them.
                bw.writeByte((byte) status);
                for (int uid : uids) {
                    bw.writeInt(uid);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer br) {
        byte subCMD = br.readByte();
        byte result = br.readByte();
        if (result != 0) {
            Logger2.error("0x852 subId = " + subCMD + " result = " + 1);
            return;
        }
        switch (subCMD) {
            case 0:
                // The session id is read as a short; a value of 0 changes nothing.
                int sessionId = br.readShort();

                if (sessionId != 0) {
                    // State 3 is the state GetContactBlackList switches to. In that state the chat
                    // is pushed and messages are refreshed at once; in any other state a flag is
                    // applied for the chat key instead.
                    boolean chatLiveWork = m_service.getLoginStateManager().getCurrentStateId() == 3;

                    ChatMsgManagerBg cmm = m_service.getChatMsgManager();
                    // The chat key is built from type 0 and id 23, the same id that sub-command 3
                    // uses for the account's user entry.
                    String hashKey = BaseChatObject.makeHashKey(0, 23);
                    ChatObject co = m_service.getObjectManager().getChatByKey(hashKey);

                    co.setSessionInfo(sessionId, 23);
                    cmm.addChatObject(co);
                    if (chatLiveWork) {
                        m_service.sendObjectUpdate(co);
                        cmm.refreshMessages();
                    } else {
                        m_service.getSettingsHolder().applyFlag(m_service, hashKey);
                    }
                }
                break;
            case 3:

                String chatLiveName = br.readUtf8String();

                int chatLiveEnt = br.readInt();

                CCObjectManager objMgr = m_service.getObjectManager();
                CCDatabaseManager dbMgr = m_service.getDatabaseManager();
                FriendEntry chatLiveEntry = objMgr.getUser(23);

                // The account's message table is cleared before its name and service flag are set,
                // which removes any messages already stored for it.
                dbMgr.getMsgTable(chatLiveEntry.getHashKey()).clearTable();
                chatLiveEntry.setDraftText(chatLiveName);
                chatLiveEntry.setServiceAccount(true);
                objMgr.replaceFriend(chatLiveEntry.getId());

                // The flag is set and then sent and cleared in the same step, whereas sub-command
                // 0 applies it only when the state is not 3.
                m_service.getSettingsHolder().setFlag(chatLiveEntry.getHashKey());
                m_service.getSettingsHolder().sendAndClear(m_service);
                break;
            case 1: {
                // The row count is a single byte, so a value above 127 reads as negative and the
                // loop does not run.
                byte count = br.readByte();
                RealTimeVoicePM messages = RealTimeVoicePM.createForSubCmd(17);
                // Each row is ten fields read in a fixed order, and each is stored at index i
                // through its numbered setter.
                for (int i = 0; i < count; i++) {
                    int uid = br.readInt();
                    int enterpriseId = br.readInt();
                    int serviceUid = br.readInt();
                    int startTime = br.readInt();
                    int endTime = br.readInt();
                    int visitorId = br.readInt();
                    int itemCount = br.readShort();
                    byte onlineStatus = br.readByte();
                    int offlineTime = br.readInt();
                    byte accessType = br.readByte();
                    messages.setValueAt28(i, uid);
                    messages.setValueAt29(i, enterpriseId);
                    messages.setValueAt30(i, serviceUid);
                    messages.setValueAt31(i, startTime);
                    messages.setValueAt32(i, endTime);
                    messages.setValueAt33(i, visitorId);
                    messages.setValueAt34(i, itemCount);
                    messages.setValueAt35(i, onlineStatus);
                    messages.setValueAt37(i, offlineTime);
                    messages.setValueAt38(i, accessType);
                }
                // The count is set only after all rows have been filled.
                messages.setCount27(count);
                m_service.postProcessMessage(messages);
                break;
            }
            case 2: {
                byte count = br.readByte();
                RealTimeVoicePM messages = RealTimeVoicePM.createForSubCmd(18);
                for (int i = 0; i < count; i++) {
                    int uid = br.readInt();
                    // Per row: a uid, a type byte, an int version, and a short count of inner
                    // entries, each inner entry being an int, a byte and an int stored at (i, j).
                    byte type = br.readByte();
                    int configVer = br.readInt();
                    int len = br.readShort();
                    for (int j = 0; j < len; j++) {
                        messages.setKeyedValueAt39(i, j, br.readInt());
                        messages.setKeyedValueAt40(i, j, br.readByte());
                        messages.setKeyedValueAt35(i, j, br.readInt());
                    }
                    messages.setValueAt28(i, uid);
                    messages.setValueAt38(i, type);
                    messages.setValueAt41(i, configVer);
                    // The inner count goes into the same numbered slot 34 that sub-command 1 uses
                    // for itemCount.
                    messages.setValueAt34(i, len);
                }
                messages.setCount27(count);
                m_service.postProcessMessage(messages);
                break;
            }
            default:
                break;
        }
    }

    private void setUids(List<Integer> uidList) {
        uids = uidList;
    }

    private void setFlag(int actionFlags) {
        flag = actionFlags;
    }

    private void setStatus(int offlineLimit) {
        status = offlineLimit;
    }

    private void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
