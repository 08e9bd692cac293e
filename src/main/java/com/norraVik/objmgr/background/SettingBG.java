/*
 * Handles account-settings requests for the signed-in user. registerActivityMsgHandlers listens
 * for message id 8, decodes a UserInfoMessage and dispatches on its sub-command. Depending on the
 * sub-command, it either sends a protocol request or builds a reply UserInfoMessage, in most cases
 * with the same sub-command number, and posts it through the service. Profile data comes from the
 * account GroupObject looked up by the MsgKeyHolder user id, and per-enterprise limits come from
 * ChatSettings items held by getVideoFloatManager. A lazily created userCache holds login-device
 * entries by client id: getCachedUser fills it, notifyCachedUsers lists it, and notifyCacheUpdate
 * and clean remove entries from it.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.EmulatorDetector;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PasswordStrength;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.LinkInfo;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.protocol.GetLoginDeviceProtocol;
import com.norraVik.protocol.ModifyInfoProtocol;
import com.norraVik.protocol.SendStringProtocol;
import com.norraVik.protocol.UserCellPhoneProtocol;
import com.norraVik.protocol.UserInfoProtocol;
import com.norraVik.task.UploadSelfHeadTask;

import java.util.LinkedList;

public class SettingBG extends BaseBackground {
    private CCObjectManager objMgr;
    /**
     * Stays null until getCachedUser first runs, which is why the readers below check for null
     * before using it.
     */
    private HashList<String, LinkInfo> userCache = null;


    public SettingBG(CoService service, CCObjectManager objMgr) {
        super(service);

        this.objMgr = objMgr;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Every message with id 8 arrives here; a sub-command that matches no case does nothing.
        m_service.registerMsgHandler(8, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage msgUI = UserInfoMessage.fromBundle(msg.getData());
                switch (msgUI.getSubCMD()) {
                    // Posts the devices already cached, if any, and then asks the server for a
                    // fresh device list.
                    case 22:
                        if (userCache != null) {
                            notifyCachedUsers();
                        }

                        GetLoginDeviceProtocol.sendRequest(m_service.getProtocolHandler());
                        break;
                    case 23:
                        // Only the first client id, at index 0, is sent.
                        SendStringProtocol.sendText(m_service.getProtocolHandler(), msgUI.getLoginClientId(0));
                        break;
                    case 24:
                        notifyUnreadCount();
                        break;
                    case 25:
                        notifyHeadInfos();
                        break;
                    // Re-sends the account group and asks the server for the user's own info,
                    // which happens only when a user id is set.
                    case 0:
                        m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId).sendGroupToProcess();
                        requestSelfInfo();
                        break;
                    case 1:
                        updateNickname(msgUI.getNewNickName());
                        break;
                    case 8:
                        updateGender(msgUI.getGender());
                        break;
                    case 2:
                        updateSignature(msgUI.getNewSignature());
                        break;
                    case 27:
                        notifyCreateLimits();
                        break;
                    case 30:
                        notifyTaskState();
                        break;
                    case 31:
                        notifySignInfo(msgUI.getEnterpriseId(0));
                        break;
                    case 32:
                        UserCellPhoneProtocol.sendCellPhoneRequest(m_service, msgUI.getUid());
                        break;
                    case 33:
                        int enterpriseID = msgUI.getEnterpriseId(0);
                        notifyCreateNorGroupLimit(enterpriseID);
                        break;
                    case 34:
                        notifyEnterpriseInfo(msgUI.getEnterpriseId(0));
                        break;
                    case 35:
                        notifyNickNameModLimit(msgUI.getEnterpriseId(0));
                        break;
                    // Cases 4, 5 and 9 each pass the enterprise id at index 0 together with one
                    // text field taken from the message.
                    case 4:
                        ModifyInfoProtocol.modifyHeadSource(m_service, msgUI.getEnterpriseId(0), msgUI.getNewWorkingMail());
                        break;
                    case 5:
                        ModifyInfoProtocol.modifyHeadType(m_service, msgUI.getEnterpriseId(0), msgUI.getNewCellphone());
                        break;
                    case 9:
                        String url = msgUI.getNewNameInEnterprise();
                        ModifyInfoProtocol.modifyHeadUrl(msgUI.getEnterpriseId(0), url);
                        break;
                    case 29:
                        int enterpriseID1 = msgUI.getEnterpriseId(0);
                        notifyStagePrivilege(enterpriseID1);
                        break;
                    case 6:
                        String password = msgUI.getNewPassword();
                        // The strength score is computed locally from the new password and sent
                        // along with the old and new passwords.
                        int score = PasswordStrength.calcScore(password);
                        ModifyInfoProtocol.modifyProfile(m_service, msgUI.getOldPassword(), password, score);
                        break;
                    case 39:
                        int enterpriseId = msgUI.getEnterpriseId(0);
                        notifyCRMLimit(enterpriseId);
                        break;
                    case 7:
                        // The head upload runs as a queued HTTP task, not inline. As the last
                        // case, it needs no break.
                        UploadSelfHeadTask uploadSelfHeadTask = new UploadSelfHeadTask(m_service, msgUI.getSelfHead());
                        m_service.getHttpUploadTaskMgr().addTask(uploadSelfHeadTask);
                }
            }
        });
    }

    private void updateSignature(String newSignature) {
        // Sends a request only when the signature has changed, so an unchanged value causes no
        // network call.
        if (!this.objMgr.getAccount(this.m_service.getMsgKeyHolder().userId).getSignature().equals(newSignature)) {
            ModifyInfoProtocol.modifySignature(m_service, newSignature);
        }
    }

    private void updateGender(int newGender) {
        GroupObject selfGroup = this.objMgr.getAccount(this.m_service.getMsgKeyHolder().userId);
        int oldGender = selfGroup.getGender();
        // Same-value check: for example, setting gender 1 when it is already 1 only logs a message
        // and sends nothing.
        if (oldGender == newGender) {
            Logger2.info("settingBG, newGender is equal oldGender"); return;
        }
        ModifyInfoProtocol.modifyGender(m_service, newGender);
    }

    /**
     * Replies with sub-command 34 for one enterprise. If the account has no entry for that id, it
     * logs and posts nothing.
     */
    private void notifyEnterpriseInfo(int enterpriseID) {
        UserInfoMessage msg = UserInfoMessage.createSubCmd(34);
        GroupObject group = this.objMgr.getAccount(this.m_service.getMsgKeyHolder().userId);
        MemberEntry2 member = group.getEntry(enterpriseID);
        if (member == null) {
            Logger2.error("SettingBG(notifyFGMyEnterpriseInformationView): not in enterprise" + enterpriseID);
            return;
        }

        msg.setEnterpriseId(0, enterpriseID);

        msg.setEnterpriseLogo(0, member.getContactNick());

        msg.setEnterpriseName(0, member.getContactName());

        msg.setExtraText2(0, member.getTipText());
        // The account group name is stored in the cellphone field of this reply.
        msg.setCellphone(group.getGroupName());
        msg.setExtraText9(member.getSubText());
        msg.setNameInEnterprise(member.getText());
        msg.setComEmail(member.getHintText());
        msg.setDepartments(member.getTexts());
        this.m_service.postProcessMessage(msg);
    }

    /**
     * Posts the account's own profile (sub-command 0) for the profile page, one row per
     * enterprise in the same slots as sub-command 34.
     */
    public void notifySelfInfo() {
        UserInfoMessage msg = UserInfoMessage.createSubCmd(0);
        GroupObject group = this.objMgr.getAccount(this.m_service.getMsgKeyHolder().userId);
        msg.setNickName(group.getNickname());
        msg.setDigitId(group.getDigitId());
        msg.setCellphone(group.getPhone());
        msg.setGender(group.getGender());
        msg.setSignature(group.getSignature());
        LinkedList<MemberEntry2> members = group.getEntryList();
        msg.setEnterpriseSize(members.size());
        // Row i matches position i of getEntryList. For example, three enterprises fill slots 0 to
        // 2 with enterprise size 3.
        for (int i = 0; i < members.size(); i++) {
            MemberEntry2 member = members.get(i);
            msg.setEnterpriseId(i, member.getContactId());
            msg.setEnterpriseName(i, member.getContactName());
            msg.setEnterpriseLogo(i, member.getContactNick());
            msg.setExtraText2(i, member.getTipText());
        }
        this.m_service.postProcessMessage(msg);
    }

    private void updateNickname(String newNickname) {
        GroupObject selfGroup = this.objMgr.getAccount(this.m_service.getMsgKeyHolder().userId);
        String oldNickname = selfGroup.getNickname();
        // Both conditions must hold: a new name equal to the old one, or an empty string, sends
        // nothing.
        if ((!oldNickname.equals(newNickname)) && (!newNickname.equals(""))) {
            ModifyInfoProtocol.modifyNickname(m_service, newNickname);
        }
    }

    /**
     * Writes the values into local objects only and sends no protocol request. Keys 16, 0, 4 and 1
     * change the account. Keys 11, 9 and 8 change the entry for enterprise oid and are skipped
     * when that entry is missing. Other keys are ignored. A value of the wrong type throws
     * ClassCastException at its cast.
     */
    public void applySettings(int oid, HashList<Byte, Object> settings) {
        GroupObject myAcc = this.m_service.getObjectManager().getAccount(this.m_service.getMsgKeyHolder().userId);
        MemberEntry2 me = myAcc.getEntry(oid);
        for (int i = 0; i < settings.size(); i++) {
            byte key = settings.keyAt(i).byteValue();
            Object value = settings.getAt(i);

            switch (key) {
                case 16:
                    myAcc.setGender(((Integer) value).intValue());
                    break;
                case 0:
                    String nickname = (String) value;
                    myAcc.setNickname(nickname);
                    break;
                case 4:
                    myAcc.setImagePath((String) value);
                    break;
                case 1:
                    myAcc.setSignature((String) value);
                    break;
                case 11:
                    if (me != null) me.setText((String) value);
                    break;
                case 9:
                    if (me != null) me.setHintText((String) value);
                    break;
                case 8:
                    if (me != null) me.setSubText((String) value);
                    break;
            }
        }
        // Once all keys are applied, the updated account is sent and enterprise info for oid is
        // re-posted; that post is skipped if the user is not in oid.
        myAcc.sendGroupToProcess();
        notifyEnterpriseInfo(oid);
    }

    private void requestSelfInfo() {
        MsgKeyHolder lh = this.m_service.getMsgKeyHolder();
        // A user id of -1 means no user is set, so no request is sent.
        if (lh.userId != -1) {
            UserInfoProtocol.requestUserInfo(m_service.getProtocolHandler(), lh.userId);
        }
    }

    /**
     * A cached entry is kept only if its level is strictly greater than lastLogin; otherwise it is
     * replaced. For example, with cached level 50, lastLogin 40 returns the cached entry, while
     * lastLogin 50 or 60 removes it and inserts a new entry with level lastLogin.
     */
    public LinkInfo getCachedUser(String clientId, int lastLogin) {
        if (this.userCache == null) this.userCache = new HashList();
        LinkInfo info;
        if (this.userCache.containsKey(clientId)) {
            info = this.userCache.get(clientId);
            if (info.getLevel() > lastLogin) return info;
            this.userCache.remove(clientId);
        }
        info = new LinkInfo(clientId);
        info.setLevel(lastLogin);
        // This device goes first; other entries are kept in descending level order
        if (!EmulatorDetector.getDeviceUniqueId(this.m_service).equals(clientId)) {
            int size = this.userCache.size();

            int i;
            for (i = 0; i < size; i++) {
                // Inserts before the first entry with a lower level, so ties go after existing
                // equal levels. Levels [90, 70, 30] plus a new 70 give [90, 70, 70, 30].
                if (this.userCache.getAt(i).getLevel() < lastLogin) {
                    this.userCache.insert(clientId, i, info);
                    break;
                }
            }
            // The loop ended without inserting, which also covers an empty cache, so the entry
            // goes to the end.
            if (i == size) this.userCache.append(clientId, info);
        } else {
            this.userCache.addFirst(clientId, info);
        }

        return info;
    }

    public void notifyCachedUsers() {
        // If the cache was never created, nothing is posted; an empty cache posts size 0.
        if (this.userCache != null) {
            int size = this.userCache.size();
            UserInfoMessage msg = UserInfoMessage.createSubCmd(22);
            msg.setLoginClientSize(size);
            for (int i = 0; i < size; i++) {
                LinkInfo info = this.userCache.getAt(i);
                msg.setLoginClientId(i, info.getLabel());
                msg.setLoginClientName(i, info.getUrl());
                msg.setLoginClientType(i, info.getDesc());
                msg.setClientLoginTime(i, info.getLevel());
            }
            this.m_service.postProcessMessage(msg);
        }
    }

    public void notifyCacheUpdate(String clientId, boolean success) {
        // The entry is removed only on success, but the reply with the outcome is posted in both
        // cases.
        if (success) this.userCache.remove(clientId);
        UserInfoMessage msg = UserInfoMessage.createSubCmd(23);
        msg.setLoginClientId(0, clientId);
        msg.setClientDeleteSuccess(0, success);
        this.m_service.postProcessMessage(msg);
    }

    public void notifyHeadInfos() {
        UserInfoMessage msg = UserInfoMessage.createSubCmd(25);
        // Posts one row per ChatSettings item in list order; notifyCreateLimits below reads the
        // same list but fills different fields.
        HashList<Integer, ChatSettings> userGroups = this.m_service.getVideoFloatManager().getItems();
        int size = userGroups.size();
        msg.setEnterpriseSize(size);
        for (int i = 0; i < size; i++) {
            ChatSettings cs = userGroups.getAt(i);
            msg.setEnterpriseId(i, cs.getTypeId());
            msg.setCoGroupLimit(i, cs.getDisplayOrder());
            msg.setContactLimit(i, cs.getMaxCount());
        }

        this.m_service.postProcessMessage(msg);
    }

    public void notifyCreateLimits() {
        UserInfoMessage msg = UserInfoMessage.createSubCmd(27);
        HashList<Integer, ChatSettings> userGroups = this.m_service.getVideoFloatManager().getItems();
        int size = userGroups.size();
        msg.setEnterpriseSize(size);
        for (int i = 0; i < size; i++) {
            ChatSettings cs = userGroups.getAt(i);
            msg.setEnterpriseId(i, cs.getTypeId());
            msg.setShowPhoneLimit(i, cs.getNotifyMode());
            msg.setShowTelephoneLimit(i, cs.getSoundMode());
        }

        this.m_service.postProcessMessage(msg);
    }

    public void notifyUnreadCount() {
        UserInfoMessage msg = UserInfoMessage.createSubCmd(24);
        MsgKeyHolder keyHolder = this.m_service.getMsgKeyHolder();
        HashList<Integer, Integer> idCache = keyHolder.serviceAccounts;
        // Nothing is posted unless service accounts exist and one is stored under key 1.
        if (idCache != null) {
            Integer uid = idCache.get(Integer.valueOf(1));
            if (uid != null) {
                msg.setCustomerServiceUid(uid.intValue());
                this.m_service.postProcessMessage(msg);
            }
        }
    }

    public void notifyTaskState() {
        UserInfoMessage msgUI = UserInfoMessage.createSubCmd(30);
        msgUI.setOfflineFileSendRecLimit(this.m_service.getVideoFloatManager().getState());

        this.m_service.postProcessMessage(msgUI);
    }

    public void notifySignInfo(int enterpriseId) {
        ChatSettings settings = this.m_service.getVideoFloatManager().getItem(enterpriseId);
        // Each per-enterprise notify method from here on looks up that enterprise's ChatSettings;
        // if none is found, it returns without posting.
        if (settings == null) {
            Logger2.debug("sign~", "SignBG(updateIsUploadPDLToFG) : " + enterpriseId);
            return;
        }
        UserInfoMessage msg = UserInfoMessage.createSubCmd(31);
        msg.setEnterpriseId(0, enterpriseId);
        msg.setExtraFlag11(0, settings.getEncryptMode());
        this.m_service.postProcessMessage(msg);
    }

    private void notifyCreateNorGroupLimit(int enterpriseID) {
        ChatSettings settings = this.m_service.getVideoFloatManager().getItem(enterpriseID);
        if (settings == null) {
            Logger2.debug("settingInfo", "updateCreateNorGroupLimitToFG limit null : " + enterpriseID);
            return;
        }
        UserInfoMessage msg = UserInfoMessage.createSubCmd(33);
        msg.setEnterpriseSize(1);
        msg.setEnterpriseId(0, enterpriseID);
        msg.setCreateNorGroup(0, settings.getAlbumMode());
        this.m_service.postProcessMessage(msg);
    }

    private void notifyNickNameModLimit(int enterpriseID) {
        ChatSettings settings = this.m_service.getVideoFloatManager().getItem(enterpriseID);
        // Unlike the other lookups, a missing entry here returns without logging.
        if (settings == null) {
            return;
        }
        UserInfoMessage msg = UserInfoMessage.createSubCmd(35);
        msg.setEnterpriseSize(1);
        msg.setEnterpriseId(0, enterpriseID);
        msg.setNickNameModLimit(0, settings.getAutoDownload());
        this.m_service.postProcessMessage(msg);
    }

    public void notifyUploadPDL(int corpId) {
        ChatSettings settings = this.m_service.getVideoFloatManager().getItem(corpId);
        if (settings == null) {
            Logger2.error("snapChat", "updateIsUploadPDLToFG : " + corpId);
            return;
        }
        UserInfoMessage msg = UserInfoMessage.createSubCmd(38);
        msg.setEnterpriseId(0, corpId);

        msg.setExtraFlag11(0, settings.getSyncMode());
        this.m_service.postProcessMessage(msg);
    }

    public void notifyCRMLimit(int enterprise) {
        ChatSettings settings = this.m_service.getVideoFloatManager().getItem(enterprise);
        if (settings == null) {
            Logger2.error("crm~", "SettingBG, updateCRMLimitToFG : " + enterprise);
            return;
        }
        UserInfoMessage msg = UserInfoMessage.createSubCmd(39);
        msg.setEnterpriseId(0, enterprise);
        // The quota level is passed on as is, at slot 0.
        int limit = settings.getQuotaLevel();
        msg.setExtraValue12(0, limit);
        this.m_service.postProcessMessage(msg);
    }

    public void notifyStagePrivilege(int enterpriseId) {
        ChatSettings settings = this.m_service.getVideoFloatManager().getItem(enterpriseId);
        if (settings == null) {
            Logger2.error("crm~", "SettingBG(notifyFGStagePrivilege) : limit data is null: " +
                    enterpriseId);
            return;
        }
        UserInfoMessage msg = UserInfoMessage.createSubCmd(29);
        msg.setEnterpriseId(0, enterpriseId);

        boolean contact = settings.isVibrate();
        msg.setContactsManage(enterpriseId, contact);

        boolean showPre = settings.isShowPreview();
        msg.setExtraFlag10(enterpriseId, showPre);

        boolean appManger = settings.isPinned();
        msg.setApplicationManage(enterpriseId, appManger);

        boolean privilegeOrganization = settings.isMuted();
        msg.setPrivilegeManage(enterpriseId, privilegeOrganization);

        boolean pirvacySecurity = settings.isHidden();
        msg.setPrivacySecurity(enterpriseId, pirvacySecurity);

        // This is the only method here that uses sendProcessMessageImmediate instead of
        // postProcessMessage.
        this.m_service.sendProcessMessageImmediate(msg);
    }

    public void clearCache() {
        // Empties the cache but keeps the list object, so later getCachedUser calls reuse it.
        if (this.userCache != null) {
            this.userCache.clear();
        }
    }

    @Override
    public void clean() {
        clearCache();
    }
}
